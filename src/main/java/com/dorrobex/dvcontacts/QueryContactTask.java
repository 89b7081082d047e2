/*
 * Builds contacts on a background thread, either every contact on the device or only those whose
 * ids come in the ids parameter, and passes the array with a total to the module callback.
 * selectAll, fixed at construction, picks the branch inside queryContacts, and each contact is
 * built by QueryUtil.queryById.
 */
package com.dorrobex.dvcontacts;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.Contacts;

import com.dorrobex.dvcontasts.utils.MouleUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryContactTask extends AsyncTask<Void, Void, JSONArray> {

	private UZModuleContext mModuleContext;
	
	private Context mContext;
	
	private boolean selectAll = true;
	
	/**
	 * Always the count of all contacts, also in ids mode, because it is read before the branch.
	 */
	private int total = 0;
	
	public QueryContactTask(UZModuleContext moduleContext, Context context, boolean selectAll) {
		this.mModuleContext = moduleContext;
		this.mContext = context;
		this.selectAll = selectAll;
	}
	
	@Override
	protected JSONArray doInBackground(Void... params) {
		return queryContacts();
	}
	
	
	@Override
	protected void onPostExecute(JSONArray result) {
		JSONObject ret = new JSONObject();
		if(result != null){
			try {
				ret.put("status", true);
				ret.put("contacts", result);
				ret.put("total", total);
				mModuleContext.success(ret, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			MouleUtil.error(mModuleContext, "has no data");
		}
	}
	

	
	private JSONArray queryContacts() {
		JSONArray contacts = new JSONArray();
		
		Cursor cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, 
					new String[]{
					  Contacts._ID,//id
					}, null, null, null);
		
		total = cursor.getCount();
		
		if(selectAll){
			while (cursor.moveToNext()) {
				// 获得联系人Id
				String contactId = cursor.getString(cursor
						.getColumnIndex(Contacts._ID));
				JSONObject conObj = QueryUtil.queryById(mContext, contactId);
				if(conObj != null){
					contacts.put(conObj);
				}
			}
			cursor.close();
			return contacts;
			
		}else {
			cursor.close();
			// A missing or empty ids array returns null, which onPostExecute reports as "has no
			// data".
			JSONArray ids = mModuleContext.optJSONArray("ids");
			if(ids != null && ids.length() > 0){
				for (int i = 0; i < ids.length(); i++) {
					try {
						// String.valueOf turns a numeric id 12 into "12"; ids with no matching
						// contact are left out of the result.
						JSONObject conObj = QueryUtil.queryById(mContext, String.valueOf(ids.get(i)));
						if(conObj != null){
							contacts.put(conObj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else {
				return null;
			}
			
			return contacts;
		}
	}

}
