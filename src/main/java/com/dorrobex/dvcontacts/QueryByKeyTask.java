/*
 * Searches, on a background thread, for contacts whose display name contains a keyword and sends
 * the built contact list with a count to the module callback. queryContacts runs in
 * doInBackground, and onPostExecute reads both its array and the total field it set.
 */
package com.dorrobex.dvcontacts;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.dorrobex.dvcontasts.utils.MouleUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: QueryByKeyTask
 * @Description: 根据关键字查找联系人
 *
 */
public class QueryByKeyTask extends AsyncTask<Void, Void, JSONArray> {

	private UZModuleContext mModuleContext;
	
	private Context mContext;
	
	/**
	 * Count of name matches; entries for which queryById returns null are skipped, so contacts can
	 * be shorter than this.
	 */
	private int total = 0;
	
	public QueryByKeyTask(UZModuleContext moduleContext, Context context) {
		this.mModuleContext = moduleContext;
		this.mContext = context;
	}
	
	@Override
	protected JSONArray doInBackground(Void... params) {
		return queryContacts();
	}
	
	
	@Override
	protected void onPostExecute(JSONArray result) {
		JSONObject ret = new JSONObject();
		// Null comes only from an empty or missing keyword.
		if(result != null){
			try {
				ret.put("status", true);
				ret.put("contacts", result);
				ret.put("total", total);
				mModuleContext.success(ret, false);
			} catch (Exception e) {
				e.printStackTrace();
				MouleUtil.error(mModuleContext, "data error");
			}
		}else {
			MouleUtil.error(mModuleContext, "has no data");
		}
	}
	

	
	
	private JSONArray queryContacts() {
		String keyWord = mModuleContext.optString("keyword", "");
		
		// For keyword "an" the argument becomes "%an%", matching any name containing it; a % or _
		// typed by the user also acts as a wildcard.
		if(!TextUtils.isEmpty(keyWord)){
			JSONArray contacts = new JSONArray();
			
			Cursor cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, 
						new String[]{
						  Contacts._ID,//id
      					  Contacts.DISPLAY_NAME,//联系人名字
						}, Contacts.DISPLAY_NAME +" like ?", new String[]{"%" + keyWord + "%"}, null);
			
			total = cursor.getCount();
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
			return null;
		}
		
	}
	
}
