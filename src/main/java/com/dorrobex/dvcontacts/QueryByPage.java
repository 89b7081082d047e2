/*
 * Reads one page of contacts in the background and returns them with the page count and the total.
 * onPreExecute reads count and pageIndex on the main thread before doInBackground runs
 * queryContacts. That method lists all contact ids, skips to the page start and builds each
 * contact with QueryUtil.queryById.
 */
package com.dorrobex.dvcontacts;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.Contacts;

import com.dorrobex.dvcontasts.utils.MouleUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: QueryByPage
 * @Description: 分页查询联系人
 *
 */
public class QueryByPage extends
		AsyncTask<Void, Void, JSONArray> {

	private UZModuleContext mModuleContext;

	private Context mContext;

	private int total = 0;// 联系人总数
	private int pages = 0; // 总页数
	/**
	 * 0 when count is missing, which turns paging off.
	 */
	private int pageSize = 0;// 每页显示的联系人数量
	private int pageIndex = 0;// 当前显示的页码
	
	
	public QueryByPage(UZModuleContext moduleContext, Context context) {
		this.mModuleContext = moduleContext;
		this.mContext = context;
	}

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pageSize = mModuleContext.optInt("count");
		pageIndex = mModuleContext.optInt("pageIndex", 0);
	}
	

	
	@Override
	protected JSONArray doInBackground(Void... params) {
		return queryContacts();
	}

	@Override
	protected void onPostExecute(JSONArray result) {
		JSONObject ret = new JSONObject();
		if (result != null) {
			try {
				ret.put("status", true);
				ret.put("contacts", result);
				ret.put("pages", pages);
				ret.put("total", total);
				mModuleContext.success(ret, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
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
		
		// 未指定每页数量时读取全部
		boolean readAll = true;
		
		//计算页数
		if (pageSize > 0) {
			if (total % pageSize > 0) {
				pages = total / pageSize + 1;
			} else {
				pages = total / pageSize;
			}
			readAll = false;
		}
		
		//计算指定页的起始位置
		int start = pageIndex * pageSize;
		// pageIndex 2 with pageSize 10 gives start 20, so rows 20 to 24 are read; with paging off,
		// start is 0 and every row is read. A start at or past total yields an empty array, not
		// null.
		if (start < total) {
			
			// 移到起始位置的前一条，之后逐条读取
			cursor.moveToPosition(start - 1);
			for (int i = 0; cursor.moveToNext(); i++) {
				// Stops after pageSize rows unless paging is off.
				if (i < pageSize || readAll) {
					String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
					JSONObject conObj = QueryUtil.queryById(mContext, contactId);
					if(conObj != null){
						contacts.put(conObj);
					}
				}else {
					break;
				}
			}
			
		}
		cursor.close();

		return contacts;

	}

	
}
