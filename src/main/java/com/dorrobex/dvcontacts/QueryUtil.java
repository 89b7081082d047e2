/*
 * Turns one contact into a JSON object by reading its row from the Contacts table and then its
 * phones, emails, postal addresses and company data through separate queries. queryById and
 * queryByKeyWord only choose the contact cursor. Both hand that cursor to putValues with a null
 * starting object and close it afterwards. putValues reads just the first row, so a null return
 * means the cursor had no row. The query tasks call queryById once per contact id.
 */
package com.dorrobex.dvcontacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;

import com.dorrobex.dvcontasts.utils.ContastsUtil;
import com.dorrobex.dvcontasts.utils.MouleUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryUtil {

	
	
	/**
	 * 根据联系人id 查询联系人
	 * @param id 联系人id
	 */
	public static JSONObject queryById(Context mContext, String id){
		// The id is bound as a selection argument rather than joined into the SQL text.
		Cursor cursor = mContext.getContentResolver().query(
				Contacts.CONTENT_URI,
				null,
				Contacts._ID + " = ? ",
				new String[]{id}, null);
		// Passing null as the start means an unknown id yields null, which the calling tasks skip.
		JSONObject conJson = putValues(mContext, null, cursor);
		cursor.close();
		return conJson;
	}
	
	/**
	 * 根据关键字查找联系人
	 * @param keyWord 联系人名字关键字
	 */
	public static JSONObject queryByKeyWord(Context mContext, String keyWord){
		// The keyword is bound without wildcards, so it must match the whole display name unless
		// the caller includes % or _; only the first match is returned.
		Cursor cursor = mContext.getContentResolver().query(
				Contacts.CONTENT_URI,
				null,
				Contacts.DISPLAY_NAME+ " like ? ",
				new String[]{
					keyWord},
				null);
		JSONObject conJson = putValues(mContext, null, cursor);
		cursor.close();
		
		return conJson;
	}



	/**
	 * 读取游标第一条联系人的详细信息，游标为空时返回传入的 conJson
	 */
	public static JSONObject putValues(Context mContext, JSONObject conJson,
			Cursor cursor) {
		// Any rows after the first are ignored.
		if (cursor.moveToFirst()) {
			conJson = new JSONObject();
			//获取联系人表中联系人电话集合
			JSONArray phonesArray = new JSONArray();
			JSONArray emailsArray = new JSONArray();
			JSONArray addressArray = new JSONArray();
			
			// 获得联系人ID
			String contactId = cursor.getString(cursor
					.getColumnIndex(Contacts._ID));
			try {
				//id
				conJson.put("id", contactId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// 获得联系人名字
			String contactName = cursor.getString(cursor
					.getColumnIndex(Contacts.DISPLAY_NAME));
			try {
				//name
				conJson.put("fullName", contactName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			//头像
			Bitmap  image = ContastsUtil.getPhoto(mContext.getContentResolver(), contactId);
			if(image != null){
				try {
					// image
					conJson.put("image", MouleUtil.saveBitmap(image));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
			/**
			 * 查找联系人的更多数据
			 */
			// 使用ContentResolver查找联系人的电话号码
			Cursor phone = mContext.getContentResolver().query(
					CommonDataKinds.Phone.CONTENT_URI,
					null,
					Phone.CONTACT_ID + " = " + contactId, null, null);
			while (phone.moveToNext()) {
				JSONObject phoneObj = new JSONObject();
				
				//获取电话号码
				String phoneNumber = phone.getString(phone
						.getColumnIndex(Phone.DATA1));
				//获取电话类型   data2
				int phoneType = phone.getInt(phone.getColumnIndex(Phone.TYPE));
				//联系人类型为自定义类型时 获取详细的类型data3
				String label = phone.getString(phone.getColumnIndex(Phone.LABEL));
				switch (phoneType) {
				case CommonDataKinds.Phone.TYPE_HOME:
					try {
						phoneObj.put("\u5bb6\u5ead", phoneNumber);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case CommonDataKinds.Phone.TYPE_MOBILE:
					try {
						phoneObj.put("\u624b\u673a", phoneNumber);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case CommonDataKinds.Phone.TYPE_OTHER:
					try {
						phoneObj.put("\u5176\u4ed6", phoneNumber);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case CommonDataKinds.Phone.TYPE_WORK:
					try {
						phoneObj.put("\u5355\u4f4d", phoneNumber);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
					
				case CommonDataKinds.Phone.TYPE_MAIN:
					try {
						phoneObj.put("\u4e3b\u8981", phoneNumber);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case CommonDataKinds.Phone.TYPE_FAX_HOME:
					try {
						phoneObj.put("\u5bb6\u5ead\u4f20\u771f", phoneNumber);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case CommonDataKinds.Phone.TYPE_FAX_WORK:
					try {
						phoneObj.put("\u5de5\u4f5c\u4f20\u771f", phoneNumber);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case CommonDataKinds.Phone.TYPE_PAGER:
					try {
						phoneObj.put("\u4f20\u547c\u673a", phoneNumber);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
					try {
						phoneObj.put("\u5de5\u4f5c\u7535\u8bdd", phoneNumber);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Covers custom and unlisted types, keyed by the label text stored with the
				// number.
				default:
					try {
						phoneObj.put(label, phoneNumber);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				
				phonesArray.put(phoneObj);
				
			}
			
			phone.close();
			
			// The arrays are never null, so phones, emails and address are always present, even
			// when empty.
			try {
				//phones
				conJson.putOpt("phones", phonesArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// 使用ContentResolver查找联系人的 邮箱信息
			Cursor emails = mContext.getContentResolver().query(
					CommonDataKinds.Email.CONTENT_URI,
					null,
					Email.CONTACT_ID + "=" + contactId, null, null);
			while (emails.moveToNext()) {
				JSONObject emailObj = new JSONObject();
				// 获取邮箱地址
				String emailAddress = emails.getString(emails
						.getColumnIndex(CommonDataKinds.Email.DATA1));
				
				//获取邮箱类型   data2
				int emailType = emails.getInt(emails.getColumnIndex(Email.TYPE));
				//联系人类型为自定义类型时 获取详细的类型data3
				String emailLabel = emails.getString(emails.getColumnIndex(Email.LABEL));
				
				switch (emailType) {
				case Email.TYPE_HOME:
					try {
						emailObj.put("\u5bb6\u5ead", emailAddress);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case Email.TYPE_WORK:
					try {
						emailObj.put("\u5de5\u4f5c", emailAddress);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case Email.TYPE_OTHER:
					try {
						emailObj.put("\u5176\u4ed6", emailAddress);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case Email.TYPE_MOBILE:
					try {
						emailObj.put("\u4e2a\u4eba", emailAddress);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					try {
						emailObj.put(emailLabel, emailAddress);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				emailsArray.put(emailObj);
			}
			
			emails.close();
			
			try {
				// emails
				conJson.putOpt("emails", emailsArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 使用ContentResolver查找联系人的地址
			Cursor address = mContext.getContentResolver().query(
					StructuredPostal.CONTENT_URI, null,
					StructuredPostal.CONTACT_ID + " = "+ contactId, null, null);
			while (address.moveToNext()) {
				
				JSONObject addressObj = new JSONObject();
				
				JSONObject detailObj = new JSONObject();
				
				String addressLabel = address.getString(address.getColumnIndex(StructuredPostal.LABEL));
				String country = address.getString(address.getColumnIndex(StructuredPostal.COUNTRY));
				String city = address.getString(address.getColumnIndex(StructuredPostal.CITY));
				String street = address.getString(address.getColumnIndex(StructuredPostal.STREET));
				String postCode = address.getString(address.getColumnIndex(StructuredPostal.POSTCODE));
				
			
				try {
					detailObj.put("Country", country);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					detailObj.put("City", city);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					detailObj.put("Street", street);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					detailObj.put("ZIP", postCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The type is read after the details, so the same detailObj is filed under
				// whichever key the switch below picks.
				int addressType = address.getInt(address.getColumnIndex(StructuredPostal.TYPE));
				
				switch (addressType) {
				case StructuredPostal.TYPE_HOME:
					try {
						addressObj.putOpt("\u5bb6\u5ead", detailObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case StructuredPostal.TYPE_WORK:
					try {
						addressObj.putOpt("\u5de5\u4f5c", detailObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case StructuredPostal.TYPE_OTHER:
					try {
						addressObj.putOpt("\u5176\u4ed6", detailObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					try {
						addressObj.putOpt(addressLabel, detailObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				addressArray.put(addressObj);
			}
			
			address.close();
			
			try {
				conJson.putOpt("address", addressArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			//公司和职位
			Cursor cursorCompany = mContext.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
				    null,
					ContactsContract.Data.RAW_CONTACT_ID+ "=" + contactId+ " AND mimetype_id = 4", null, null);
			// Every matching row overwrites company and title, so the last row's values are kept;
			// with no row, neither key is set.
			while (cursorCompany.moveToNext()) {
				String company = cursorCompany.getString(cursorCompany.getColumnIndex(ContactsContract.Data.DATA1));
				String position = cursorCompany.getString(cursorCompany.getColumnIndex(ContactsContract.Data.DATA4));
				
				try {
					//company
					conJson.put("company", company);
					//position
					conJson.put("title",position );
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			cursorCompany.close();
					
			
			
		}else {
			// Returns the caller's conJson unchanged when the cursor has no row.
			return conJson;
		}
		
		return conJson;
	}
}
