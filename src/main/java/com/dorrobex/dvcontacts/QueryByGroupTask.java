/*
 * Runs a background lookup of every contact whose data rows hold the requested groupId, then
 * reports them to the module callback. doInBackground calls queryContacts, which finds matching
 * rows in the Data table, maps each row's raw contact id to a contact id through
 * queryForContactId, and builds each contact with QueryUtil.queryById. onPostExecute then hands
 * the array, or null, to callBack on the main thread. The total field is written in the background
 * and read afterwards, so it is set before queryContacts returns.
 */
package com.dorrobex.dvcontacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.dorrobex.dvcontasts.utils.LogUtil;
import com.dorrobex.dvcontasts.utils.MouleUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: QueryByGroupTask
 * @Description: 根据工作组查询联系人
 * 
 */
public class QueryByGroupTask extends AsyncTask<Void, Void, JSONArray> {
	
	private UZModuleContext mModuleContext;
	
	private Context mContext;
	
	/**
	 * Number of matching Data rows, not of contacts returned; rows whose contact yields null are
	 * still counted.
	 */
	private int total = 0;

	public QueryByGroupTask(UZModuleContext moduleContext, Context context) {
		this.mModuleContext = moduleContext;
		this.mContext = context;
	}

	@Override
	protected JSONArray doInBackground(Void... params) {
		return queryContacts();
	}
	
	@Override
	protected void onPostExecute(JSONArray result) {
		callBack(result);
	}
	
	
	/**
	 * A null result means no groupId was given and gives the "has no data" error; an empty array
	 * still succeeds with an empty contacts list.
	 */
	private void callBack(JSONArray result) {
		JSONObject ret = new JSONObject();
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
		JSONArray contacts = new JSONArray();
		// -1 is the default when groupId is absent and leads to a null result.
		int groupId = mModuleContext.optInt("groupId", -1);
		if(groupId != -1 ){
			Cursor cursor = mContext.getContentResolver().query(Data.CONTENT_URI, null, ContactsContract.Data.DATA1+ "= ?", new String[] { String.valueOf(groupId) }, null);
			total = cursor.getCount();
			
			// Each matching row gives one entry, so a contact with two matching rows appears twice
			// in the array.
			while (cursor.moveToNext()) {
				long id = getContactId(cursor);
				LogUtil.logi("id == "+id);
				JSONObject conObj = QueryUtil.queryById(mContext, String.valueOf(id));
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
	
	private long getContactId(Cursor cursor) {
		ContentResolver resolver = mContext.getContentResolver();
		// raw_contact_id是的意思是：raw_contact表中该联系人id。
		int columnIndex = cursor.getColumnIndex(Data.RAW_CONTACT_ID);
		long rawContactId = cursor.getLong(columnIndex);
		
		return queryForContactId(resolver, rawContactId);
	}
	
	
	/**
	 * Returns -1 when no raw contact has this id; that -1 is then passed on to queryById as the
	 * string "-1".
	 */
	public long queryForContactId(ContentResolver contentResolver, long rawContactId) {
		Cursor contactIdCursor = null;
		long contactId = -1;
		try {
			// 根据RawContacts表中的id来查询该联系人的ContactsContract.Contacts._ID。
			contactIdCursor = contentResolver.query(RawContacts.CONTENT_URI,
					new String[] { RawContacts.CONTACT_ID }, RawContacts._ID
							+ "=" + rawContactId, null, null);
			if (contactIdCursor != null && contactIdCursor.getCount() != 0) {
				contactIdCursor.moveToFirst();
				// 该字段在ContactsContract.Contacts表中也是联系人id。
				contactId = contactIdCursor.getLong(0);
			}
		} finally {
			// The finally block closes the cursor even if the query or the read throws.
			if (contactIdCursor != null) {
				contactIdCursor.close();
			}
		}
		return contactId;
	}
	
}
