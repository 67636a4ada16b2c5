/*
 * Reads and writes the app's local SQLite data: a contact list, departments and chat groups go
 * through the EnterplorerManager database, and alarm reminders go through a separate
 * NotifiDbHelper database. Text messages are read straight from the IM library's own message
 * table. Most methods fetch a database handle on every call. The alarm methods close the handle
 * they open, while the manager-backed methods leave it open. Raw-SQL inserts bind values built
 * with String.valueOf, so a null field is stored as the text "null" and booleans as "true" or
 * "false", which some readers map back. Every insert catches SQLException and reports failure only
 * by a log line, a false result or a zero id.
 */
package com.dravevo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dravevo.EnterApplication;
import com.dravevo.model.DateTime;
import com.dravevo.model.Departments;
import com.dravevo.model.NotifyInfo;
import com.dravevo.model.SpeechRecognition;
import com.dravevo.model.UserInfo;

import io.rong.app.model.GroupCreateInfo;
import io.rong.imlib.NativeObject;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseUtil {

	/**
	 * Supplies the writable database for the contact, department and group tables, and the helper
	 * that provides table DDL and opens the IM message database.
	 */
	private EnterplorerManager manager;
	/**
	 * Helper for the alarm table only; every method that uses it closes the database before
	 * returning.
	 */
	private NotifiDbHelper notifiDbHelper = null;
	/**
	 * Application context from EnterApplication, used again when opening the IM library's database
	 * in openRongCloudDatabase and getImMsg.
	 */
	private Context context = null;

	public DatabaseUtil () {

		context = EnterApplication.getApp();
		manager = EnterplorerManager.getInstance(context);
		// A new alarm helper is built for each DatabaseUtil instance, whereas the manager is
		// obtained through EnterplorerManager.getInstance.
		notifiDbHelper = new NotifiDbHelper(context);
	}
	
	
	/**
	 * 插入单个
	 */
	public synchronized void Insert(UserInfo userInfo) {
		// Writes one contact row with twelve bound strings. Unlike the list overload, it does no
		// avatar defaulting, so a null avatar is stored as the text "null" rather than "notimage".
		// The method synchronizes on this instance only.
		SQLiteDatabase db = manager.getWritableDatabase();
		String sql = "insert into " + EnterplorerHelper.TABLE_USUAL_USER_LIST
				+ "(uuid,name,password,department,departmentId,companyId,position,tel,email,createdTime,avatar,isAdmin) values (?,?,?,?,?,?,?,?,?,?,?,?)";
		Object[] bindArgs = new Object[] {
				String.valueOf(userInfo.getUuid()), String.valueOf(userInfo.getName()),
				String.valueOf(userInfo.getPassword()), String.valueOf(userInfo.getDepartment()),
				String.valueOf(userInfo.getDepartmentId()),
				String.valueOf(userInfo.getCompanyId()), String.valueOf(userInfo.getPosition()),
				String.valueOf(userInfo.getTel()),
				String.valueOf(userInfo.getEmail()),
				String.valueOf(userInfo.getCreatedTime()),
				String.valueOf(userInfo.getAvatar()), String.valueOf(userInfo.getIsAdmin()) };
		try {
			// On a read-only database the row is skipped and only logged; the method returns void,
			// so the caller gets no signal either way.
			if (!db.isReadOnly())
				db.execSQL(sql, bindArgs);
			else
				Log.e("插入用户信息", "数据库是只读");
		} catch (SQLException e) {
			// A failure is logged and swallowed. Inside a catch e is never null, so the guard
			// always takes the getMessage branch.
			Log.e("err",
					"insert failed"
							+ (e != null ? e.getMessage() : ""));
		}
	}

	/**
	 * 插入多个
	 * 
	 * @param userInfo
	 */
	public synchronized void Insert(List<UserInfo> userInfo) {
		// The whole list is written inside one transaction, so all rows are committed together at
		// the end. An empty list begins and commits an empty transaction.
		SQLiteDatabase db = manager.getWritableDatabase();
		db.beginTransaction();
		//  判断头像是否为空
		for (int j = 0; j < userInfo.size(); j++) {
			// Null or empty avatars are replaced with "notimage" on the caller's own UserInfo
			// objects, so the list passed in is changed as a side effect. queryByUuid later turns
			// that marker into a null portrait URI.
			String img = userInfo.get(j).getAvatar();
			if (TextUtils.isEmpty(img)) {
				userInfo.get(j).setAvatar("notimage");
			}
			// user and userInfo.get(j) are the same object; both are read when the bind arguments
			// are built below.
			UserInfo user = userInfo.get(j);
			String sql = "insert into " + EnterplorerHelper.TABLE_USUAL_USER_LIST
					+ "(uuid,name,password,department,departmentId,companyId,position,tel,email,createdTime,avatar,isAdmin) values (?,?,?,?,?,?,?,?,?,?,?,?)";
			Object[] bindArgs = new Object[] {
					String.valueOf(userInfo.get(j).getUuid()), String.valueOf(userInfo.get(j).getName()),
					String.valueOf(userInfo.get(j).getPassword()), String.valueOf(userInfo.get(j).getDepartment()),
					String.valueOf(userInfo.get(j).getDepartmentId()),
					String.valueOf(userInfo.get(j).getCompanyId()), String.valueOf(userInfo.get(j).getPosition()),
					String.valueOf(userInfo.get(j).getTel()),
					String.valueOf(userInfo.get(j).getEmail()),
					String.valueOf(userInfo.get(j).getCreatedTime()),
					String.valueOf(userInfo.get(j).getAvatar()),
					String.valueOf(user.getIsAdmin()) };
			// Each row's SQLException is caught inside the loop, so a failing row is skipped and
			// the remaining rows are still attempted.
			try {
				if (!db.isReadOnly())
					db.execSQL(sql, bindArgs);
				else
					Log.e("插入用户信息", "数据库是只读");
			} catch (SQLException e) {
				Log.e("err",
						"insert failed"
								+ (e != null ? e.getMessage() : ""));
			}
		}
		// The transaction is marked successful unconditionally, so endTransaction commits every
		// row that did insert, even when other rows failed.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * 闹钟插入功能
	 * 
	 * @param ni
	 */
	public int insertAlarm(NotifyInfo ni) {
		// Builds a reminder row from the NotifyInfo and its nested SpeechRecognition and DateTime,
		// and returns the new row id, or 0 when the insert throws. getSpeechRecognition() and its
		// getDateTime() are dereferenced before the try, so both must be non-null.
		SQLiteDatabase db = notifiDbHelper.getWritableDatabase();
		Cursor cur = null;
		int x = 0;
		// Date and time are stored twice. The dateTime column holds DateTime.toString(), while
		// datee, dateOrig, time and timeOrig hold the separate parts, and those parts are what
		// queryNotifiAll reads back.
		String sql = "insert into " + EnterplorerHelper.TABLE_NOTIFI
				+ "(focus,tip,speech,content,name,dateTime,notifiStatus,datee,dateOrig,time,timeOrig,repetionTime,delayTime,forwardTime,shake,userId, musicStatus,music,voiceRepore)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		Object[] bindArgs = new Object[] {
				String.valueOf(ni.getSpeechRecognition().getFocus()),
				String.valueOf(ni.getSpeechRecognition().getTip()),
				String.valueOf(ni.getSpeechRecognition().getSpeech()),
				String.valueOf(ni.getSpeechRecognition().getContent()),
				String.valueOf(ni.getSpeechRecognition().getName()),
				ni.getSpeechRecognition().getDateTime().toString(),
				String.valueOf(ni.getNotifiStatus()),
				String.valueOf(ni.getSpeechRecognition().getDateTime().getDate()),
				String.valueOf(ni.getSpeechRecognition().getDateTime().getDateOrig()),
				String.valueOf(ni.getSpeechRecognition().getDateTime().getTime()),
				String.valueOf(ni.getSpeechRecognition().getDateTime().getTimeOrig()),
				String.valueOf(ni.getRepetitionTime()),
				String.valueOf(ni.getDelayTime()),
				String.valueOf(ni.getForwardTime()),
				String.valueOf(ni.getShake()),
				String.valueOf(ni.getUserId()),
				String.valueOf(ni.getMusicStatus()),
				String.valueOf(ni.getMusic()),
				String.valueOf(ni.getVoiceRepore()) };
				try {
					db.execSQL(sql, bindArgs);
					// last_insert_rowid() is per connection, so it returns the id assigned by the
					// execSQL just above. With a FROM clause it yields one identical row per table
					// row, and moveToFirst takes the first. Example: if the table now holds three
					// rows and the new one got _id 7, the cursor has three rows, each holding 7.
					cur = db.rawQuery("select last_insert_rowid() from " + EnterplorerHelper.TABLE_NOTIFI, null);
					cur.moveToFirst();
					x = cur.getInt(0);
				} catch (SQLException e) {
					Log.e("err", "insert failed");
				} finally {
					if (cur != null)
						cur.close();
					// The finally block closes the cursor and the database on both success and
					// failure, so each call opens and closes its own handle.
					db.close();
				}
		// 0 is the failure value. Automatically assigned rowids start at 1, and the insert never
		// sets _id itself.
		return x;
	}


	/**
	 * select 全部或最近闹钟
	 */
	public List<NotifyInfo> queryNotifiAll(boolean upcoming) {
		// Loads every reminder for all users, then filters in memory by the Date that
		// getInfactDate() returns for each rebuilt DateTime.
		SQLiteDatabase db = notifiDbHelper.getWritableDatabase();
		List<NotifyInfo> list = new ArrayList<NotifyInfo>();
		Cursor cursor = db
				.query(EnterplorerHelper.TABLE_NOTIFI, null, null, null,
						null, null, null);
		// Builds a fresh NotifyInfo, SpeechRecognition and DateTime for each row, so no returned
		// object shares state with another.
		while (cursor.moveToNext()) {
			NotifyInfo ni = new NotifyInfo();
			SpeechRecognition sp = new SpeechRecognition();
			// Each row is rebuilt in three layers: SpeechRecognition for the text fields, DateTime
			// for the date parts, and NotifyInfo for status and options. This mirrors the nesting
			// that insertAlarm and updateNotifi read from.
			sp.setFocus(cursor.getString(cursor.getColumnIndex("focus")));
			sp.setTip(cursor.getString(cursor.getColumnIndex("tip")));
			sp.setSpeech(cursor.getString(cursor.getColumnIndex("speech")));
			sp.setContent(cursor.getString(cursor.getColumnIndex("content")));
			sp.setName(cursor.getString(cursor.getColumnIndex("name")));

			DateTime dateTime = new DateTime();
			dateTime.setDate(cursor.getString(cursor.getColumnIndex("datee"))); 
			dateTime.setDateOrig(cursor.getString(cursor.getColumnIndex("dateOrig")));
			dateTime.setTime(cursor.getString(cursor.getColumnIndex("time")));	
			dateTime.setTimeOrig(cursor.getString(cursor.getColumnIndex("timeOrig")));

			
			sp.setDateTime(dateTime);
			ni.setRepetitionTime(cursor.getString(cursor
					.getColumnIndex("repetionTime")));
			ni.setDelayTime(cursor.getString(cursor
					.getColumnIndex("delayTime")));
			ni.setForwardTime(cursor.getString(cursor
					.getColumnIndex("forwardTime")));
			// Flags were stored as String.valueOf(boolean), so Boolean.valueOf recovers them. Any
			// other text, including SQL NULL, reads as false.
			ni.setShake(Boolean.valueOf(cursor.getString(cursor
					.getColumnIndex("shake"))));
			ni.setMusic((cursor.getString(cursor
					.getColumnIndex("music"))));
			ni.setNotifiStatus(cursor.getString(cursor
					.getColumnIndex("notifiStatus")));
			// _id is the key that updateNotifiStatus, updateNotifiShake, deleteNotifi and
			// updateNotifi match on, so it has to travel on the object.
			ni.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			ni.setUserId(cursor.getString(cursor
					.getColumnIndex("userId")));
			ni.setMusicStatus(Boolean.valueOf(cursor.getString(cursor
					.getColumnIndex("musicStatus"))));
			ni.setSpeechRecognition(sp);
			ni.setVoiceRepore(Boolean.valueOf(cursor.getString(cursor
					.getColumnIndex("voiceRepore"))));


			// Upcoming mode keeps reminders whose time is still ahead, plus every repeating one
			// (non-empty repetionTime) even if its time has passed. Recent mode keeps only one-off
			// reminders whose time is already behind. Example with now at 10:00: a one-off at
			// 09:00 is recent, a repeating one at 09:00 is upcoming, and a one-off at exactly
			// 10:00 is in neither list, since it is neither after nor before now.
			if (upcoming) {
				// 即将到来的闹钟
				if (dateTime.getInfactDate().after(new Date()))
					list.add(ni);
				else {
					// 即将到来的闹钟 实际时间在过去
					if (ni.getRepetitionTime().length() > 0)
						list.add(ni);
				}
			} else {
				// 最近闹钟
				if (dateTime.getInfactDate().before(new Date()))
					if (ni.getRepetitionTime().length() <= 0)
						list.add(ni);
			}
		}
		// The cursor and the alarm database are both closed before returning, so the NotifyInfo
		// objects in the list hold no database resources.
		cursor.close();
		db.close();
		return list;
	}
	
	/*
	 * 根据当前登陆的用户id 获取该用户的闹钟
	 */
	public List<NotifyInfo> queryNotifiAll(boolean upcoming,String userId){
		// Uses the same row mapping and date filter as the one-argument overload, but only for
		// rows whose userId matches by LIKE. No % is added, so this is equality, except that LIKE
		// ignores ASCII case and treats % or _ inside userId as wildcards.
		SQLiteDatabase db = notifiDbHelper.getWritableDatabase();
		List<NotifyInfo> list = new ArrayList<NotifyInfo>();
		// The projection names exactly the columns read below, so the stored dateTime text is
		// never loaded; the DateTime is rebuilt from its separate parts instead.
		Cursor cursor = db
				.query(EnterplorerHelper.TABLE_NOTIFI, new String[]{
						"focus","tip","speech","content","name","datee","dateOrig","time","timeOrig",
						"repetionTime","delayTime","forwardTime",
						"shake","music","notifiStatus","_id","userId","musicStatus","voiceRepore"
				}, "userId like ?", new String[]{userId}, null, null, null);
		while (cursor.moveToNext()) {
			NotifyInfo ni = new NotifyInfo();
			SpeechRecognition sp = new SpeechRecognition();
			sp.setFocus(cursor.getString(cursor.getColumnIndex("focus")));
			sp.setTip(cursor.getString(cursor.getColumnIndex("tip")));
			sp.setSpeech(cursor.getString(cursor.getColumnIndex("speech")));
			sp.setContent(cursor.getString(cursor.getColumnIndex("content")));
			sp.setName(cursor.getString(cursor.getColumnIndex("name")));

			DateTime dateTime = new DateTime();
			dateTime.setDate(cursor.getString(cursor.getColumnIndex("datee")));
			dateTime.setDateOrig(cursor.getString(cursor.getColumnIndex("dateOrig")));
			dateTime.setTime(cursor.getString(cursor.getColumnIndex("time")));	
			dateTime.setTimeOrig(cursor.getString(cursor.getColumnIndex("timeOrig")));

			sp.setDateTime(dateTime);
			ni.setRepetitionTime(cursor.getString(cursor
					.getColumnIndex("repetionTime")));
			ni.setDelayTime(cursor.getString(cursor
					.getColumnIndex("delayTime")));
			ni.setForwardTime(cursor.getString(cursor
					.getColumnIndex("forwardTime")));
			ni.setShake(Boolean.valueOf(cursor.getString(cursor
					.getColumnIndex("shake"))));
			ni.setMusic(cursor.getString(cursor
					.getColumnIndex("music")));
			ni.setNotifiStatus(cursor.getString(cursor
					.getColumnIndex("notifiStatus")));
			ni.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			ni.setUserId(cursor.getString(cursor
					.getColumnIndex("userId")));
			ni.setMusicStatus(Boolean.valueOf(cursor.getString(cursor
					.getColumnIndex("musicStatus"))));
			ni.setSpeechRecognition(sp);
			ni.setVoiceRepore(Boolean.valueOf(cursor.getString(cursor
					.getColumnIndex("voiceRepore"))));
			
			if (upcoming) {
				// 即将到来的闹钟
				Log.e("ni.getRepetitionTime",ni.getRepetitionTime());
				if (dateTime.getInfactDate().after(new Date()))
					list.add(ni);
				else {
					// 即将到来的闹钟 实际时间在过去
					if (ni.getRepetitionTime().length() > 0)
						list.add(ni);
				}
			} else {
				// 最近闹钟
				if (dateTime.getInfactDate().before(new Date()))
					if (ni.getRepetitionTime().length() <= 0)
						list.add(ni);
			}
		}
		cursor.close();
		db.close();
		return list;
	}
	

	

	/**
	 * update 闹钟状态 AlarmClockDatabase
	 */

	public void updateNotifiStatus(int _id, String status) {
		// Changes only the notifiStatus column of the row with this _id. An unknown id updates
		// nothing and raises no error.
		SQLiteDatabase db = notifiDbHelper.getWritableDatabase();
			// 修改什么值
			ContentValues cv = new ContentValues();
			cv.put("notifiStatus", status);
			// 哪个id
			String[] whereStr = new String[] { String.valueOf(_id) };
			db.update(EnterplorerHelper.TABLE_NOTIFI, cv, "_id = ?", whereStr);
			db.close();
			Log.d("db 操作","update--notifiStatus");
	}
	
	/**
	 * Follows the same pattern for the shake column. Pass "true" or "false" so that
	 * Boolean.valueOf in queryNotifiAll reads it back as intended.
	 */
	public void updateNotifiShake(int _id, String shake) {
		SQLiteDatabase db = notifiDbHelper.getWritableDatabase();
			// 修改什么值
			ContentValues cv = new ContentValues();
			cv.put("shake", shake);
			// 哪个id
			String[] whereStr = new String[] { String.valueOf(_id) };
			db.update(EnterplorerHelper.TABLE_NOTIFI, cv, "_id = ?", whereStr);
			db.close();
	
	}
	
	/**
	 * Removes one reminder by _id, the same value insertAlarm returns and queryNotifiAll sets
	 * through set_id.
	 */
	public void deleteNotifi(int _id){
		SQLiteDatabase db = notifiDbHelper.getWritableDatabase();
		String[] whereStr = new String[]{String.valueOf(_id)};
		db.delete(EnterplorerHelper.TABLE_NOTIFI, "_id = ?", whereStr);
		Log.d("db 操作","删除提醒");
		db.close();
	}
	
	/**
	 * Reads all ids in ascending order and keeps the last one read, so the result is the largest
	 * _id, or 0 when the table is empty. Example: ids 2, 5 and 9 give 9.
	 */
	public int findMaxValueforId(){
		int max_id = 0;
		SQLiteDatabase db = notifiDbHelper.getWritableDatabase();
		Cursor cursor = db.query(EnterplorerHelper.TABLE_NOTIFI, new String[]{
				"_id"}, null, null, null, null, "_id asc");
		while (cursor.moveToNext()) {
			max_id = cursor.getInt(cursor.getColumnIndex("_id"));
	}
		cursor.close();
		db.close();
		return max_id;
	}

	
	/**
	 * Overwrites every stored column of the row numbered ni.get_id(), including userId and
	 * dateTime. Values go in through ContentValues, so a null string field becomes SQL NULL rather
	 * than the text "null" that insertAlarm would store. Flags are still written as "true"/"false"
	 * text to match queryNotifiAll.
	 */
	public void updateNotifi(NotifyInfo ni) {
		SQLiteDatabase db = notifiDbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("focus", ni.getSpeechRecognition().getFocus());
		cv.put("tip", ni.getSpeechRecognition().getTip());
		cv.put("speech", ni.getSpeechRecognition().getSpeech());
		cv.put("content", ni.getSpeechRecognition().getContent());
		cv.put("name", ni.getSpeechRecognition().getName());
		cv.put("dateTime", ni.getSpeechRecognition().getDateTime().toString());
		cv.put("notifiStatus", ni.getNotifiStatus());
		cv.put("datee", ni.getSpeechRecognition().getDateTime().getDate());	
		cv.put("dateOrig", ni.getSpeechRecognition().getDateTime().getDateOrig());
		cv.put("time", ni.getSpeechRecognition().getDateTime().getTime());	
		cv.put("timeOrig", ni.getSpeechRecognition().getDateTime().getTimeOrig());
		cv.put("repetionTime", ni.getRepetitionTime());
		cv.put("delayTime", ni.getDelayTime());
		cv.put("forwardTime", ni.getForwardTime());
		cv.put("shake", String.valueOf(ni.getShake()));
		cv.put("userId", ni.getUserId());
		cv.put("musicStatus", String.valueOf(ni.getMusicStatus()));
		cv.put("music", ni.getMusic());
		Log.e("music db :",ni.getMusic());
		cv.put("voiceRepore", String.valueOf(ni.getVoiceRepore()));

		String[] whereStr = new String[]{String.valueOf(ni.get_id())};
		db.update(EnterplorerHelper.TABLE_NOTIFI, cv, "_id = ?", whereStr);
		db.close();

	}

	/**
	 * select all USUAL_USER_LIST
	 */
	public  List<UserInfo> queryAll() {
		// Reads every contact row into new UserInfo objects, including avatar and isAdmin.
		SQLiteDatabase db = manager.getWritableDatabase();

		List<UserInfo> list = new ArrayList<UserInfo>();
		UserInfo userInfo = null;

		Cursor cursor = db.query(EnterplorerHelper.TABLE_USUAL_USER_LIST, null,
				null, null, null, null, null);

		while (cursor != null && cursor.moveToNext()) {
			userInfo = new UserInfo();
			userInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
			userInfo.setPassword(cursor.getString(cursor
					.getColumnIndex("password")));
			userInfo.setDepartment(cursor.getString(cursor
					.getColumnIndex("department")));
			userInfo.setDepartmentId(cursor.getString(cursor
					.getColumnIndex("departmentId")));
			userInfo.setCompanyId(cursor.getString(cursor
					.getColumnIndex("companyId")));
			// Insert stores a null position as the text "null", so both SQL NULL and "null" are
			// turned back into an empty string here. Example: a contact saved with a null position
			// reads back with position "".
			String postionString = cursor.getString(cursor.getColumnIndex("position"));
			if (TextUtils.isEmpty(postionString) || "null".equals(postionString)) {
				postionString = "";
			}
			userInfo.setPosition(postionString);
			userInfo.setTel(cursor.getString(cursor.getColumnIndex("tel")));
			userInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			userInfo.setCreatedTime(cursor.getString(cursor.getColumnIndex("createdTime")));
			userInfo.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			userInfo.setIsAdmin(cursor.getString(cursor.getColumnIndex("isAdmin")));
			// Every contact returned starts unselected, whatever selection state the object had
			// when it was saved.
			userInfo.setSelecteState(false);
			list.add(userInfo);
		}
		cursor.close();

		return list;
	}

	/**
	 * 根据用户名或者电话查询联系人
	 *
	 * @param name
	 *            用户名或者电话
	 */
	public List<UserInfo> queryByName(String name) {
		// Matches contacts whose name or tel contains the text anywhere. Example: "138" returns
		// every contact whose phone contains 138, such as 13812345678, as well as any name
		// containing it. A null argument is concatenated as "%null%".
		SQLiteDatabase db = manager.getWritableDatabase();
		List<UserInfo> list = new ArrayList<UserInfo>();
		UserInfo userInfo = null;

		Cursor cursor = db.query(EnterplorerHelper.TABLE_USUAL_USER_LIST, null,
				"name like ? or tel like ?", new String[] { "%" + name + "%", "%" + name + "%" }, null, null, null);

		while (cursor != null && cursor.moveToNext()) {
			userInfo = new UserInfo();
			userInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
			userInfo.setPassword(cursor.getString(cursor
					.getColumnIndex("password")));
			userInfo.setDepartment(cursor.getString(cursor
					.getColumnIndex("department")));
			userInfo.setDepartmentId(cursor.getString(cursor
					.getColumnIndex("departmentId")));
			userInfo.setCompanyId(cursor.getString(cursor
					.getColumnIndex("companyId")));
			String postionString = cursor.getString(cursor.getColumnIndex("position"));
			// Applies the same position clean-up as queryAll, so search results and the full list
			// show positions the same way.
			if (TextUtils.isEmpty(postionString) || "null".equals(postionString)) {
				postionString = "";
			}
			userInfo.setPosition(postionString);
			userInfo.setTel(cursor.getString(cursor.getColumnIndex("tel")));
			userInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			userInfo.setCreatedTime(cursor.getString(cursor.getColumnIndex("createdTime")));
			userInfo.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			userInfo.setIsAdmin(cursor.getString(cursor.getColumnIndex("isAdmin")));
			userInfo.setSelecteState(false);
			list.add(userInfo);
		}
		cursor.close();

		return list;
	}

	/**
	 * 判断联系人的数据库是否存在联系人
     */
	public boolean isHaveContacts() {
		// Returns true when the contact table has at least one row, using the row count of a
		// full-table query.
		SQLiteDatabase db = manager.getWritableDatabase();
		List<UserInfo> list = new ArrayList<UserInfo>();
		Cursor cursor = db.query(EnterplorerHelper.TABLE_USUAL_USER_LIST, null,
				null, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据uuid更新userInfo
	 *
	 * @param id
	 *            uuid
	 * @param avatarUri
	 *            头像url
	 */
	public void updateUserInfoById(String id, String avatarUri) {
		// Sets the avatar of rows whose uuid matches id by LIKE with no added wildcards, meaning
		// equality apart from ASCII case and any % or _ inside id.
		SQLiteDatabase db = manager.getWritableDatabase();
		// 修改什么值
		ContentValues cv = new ContentValues();
		cv.put("avatar", avatarUri);
		// 哪个id
		String[] whereStr = new String[] { id };
		// 操作
		db.update(EnterplorerHelper.TABLE_USUAL_USER_LIST, cv, "uuid like ?", whereStr);
	}

	/**
	 * 根据部门id 查找人员
	 */
	public List<UserInfo> queryBydepartmentId(String departmentId) {
		// Uses a substring match on departmentId, so "3" returns people of departments "3", "13"
		// and "30", ordered by departmentId. The projection leaves out avatar and isAdmin, so
		// those are never set here, and position is not cleaned up as in queryAll.
		SQLiteDatabase db = manager.getWritableDatabase();
		List<UserInfo> list = new ArrayList<UserInfo>();
		UserInfo userInfo = null;
		Cursor cursor = db.query(EnterplorerHelper.TABLE_USUAL_USER_LIST,
				new String[] { "uuid", "name", "password", "department",
						"departmentId", "companyId", "position", "tel",
						"email", "createdTime" }, "departmentId like ? ",
				new String[] { "%" + departmentId + "%" }, null, null,
				"departmentId asc");
		while (cursor.moveToNext()) {
			userInfo = new UserInfo();
			userInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
			userInfo.setPassword(cursor.getString(cursor
					.getColumnIndex("password")));
			userInfo.setDepartment(cursor.getString(cursor
					.getColumnIndex("department")));
			userInfo.setDepartmentId(cursor.getString(cursor
					.getColumnIndex("departmentId")));
			userInfo.setCompanyId(cursor.getString(cursor
					.getColumnIndex("companyId")));
			userInfo.setPosition(cursor.getString(cursor
					.getColumnIndex("position")));
			userInfo.setTel(cursor.getString(cursor.getColumnIndex("tel")));
			userInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			userInfo.setCreatedTime(cursor.getString(cursor.getColumnIndex("createdTime")));
			list.add(userInfo);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 根据uuid查询一个人的名字和头像，用于rong
	 */
	public synchronized io.rong.imlib.model.UserInfo queryByUuid(String uuid) {
		// Builds the small user record (id, name, portrait URI) used by the IM library. The uuid
		// is matched as a substring; when several rows match, the loop keeps the last one, and no
		// match returns null.
		SQLiteDatabase db = manager.getWritableDatabase();
		io.rong.imlib.model.UserInfo    userInfo = null;
	
		Cursor cursor = db.query(EnterplorerHelper.TABLE_USUAL_USER_LIST,
				new String[] { "uuid", "name", "password", "department",
						"departmentId", "companyId", "position", "tel",
						"email", "createdTime","avatar" }, "uuid like ? ",
				new String[] { "%" + uuid + "%" }, null, null,
				"departmentId asc");
		while (cursor.moveToNext()) {
			String avatarString = cursor.getString(cursor
					.getColumnIndex("avatar"));
			// "notimage" is the marker Insert(List) writes for a missing avatar, and it maps to a
			// null portrait. Any other stored value is parsed as a URI.
			if (!"notimage".equals(avatarString)) {
				Uri addrUri = Uri.parse(avatarString);
				userInfo = new io.rong.imlib.model.UserInfo(
						cursor.getString(cursor.getColumnIndex("uuid")),
						cursor.getString(cursor.getColumnIndex("name")),
						addrUri);
				
			}else {
				userInfo = new io.rong.imlib.model.UserInfo(
						cursor.getString(cursor.getColumnIndex("uuid")),
						cursor.getString(cursor.getColumnIndex("name")),
						null);
			}
		}
		cursor.close();
		return userInfo;
	}

	/**
	 * Returns a full contact from the first substring match in departmentId order, or null when
	 * nothing matches. Position is returned as stored, without clean-up.
	 */
	public synchronized UserInfo queryUserInfoByid(String id) {
		SQLiteDatabase db = manager.getWritableDatabase();
		UserInfo person = null;
		Cursor cursor = db.query(EnterplorerHelper.TABLE_USUAL_USER_LIST,
				new String[]{"uuid", "name", "password", "department",
						"departmentId", "companyId", "position", "tel",
						"email", "createdTime", "avatar", "isAdmin"}, "uuid like ? ",
				new String[]{"%" + id + "%"}, null, null,
				"departmentId asc");

		// An if rather than a loop, so only the first matching row is read.
		if (cursor.moveToNext()) {
			person = new UserInfo();
			person.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			person.setName(cursor.getString(cursor.getColumnIndex("name")));
			person.setPassword(cursor.getString(cursor
					.getColumnIndex("password")));
			person.setDepartment(cursor.getString(cursor
					.getColumnIndex("department")));
			person.setDepartmentId(cursor.getString(cursor
					.getColumnIndex("departmentId")));
			person.setCompanyId(cursor.getString(cursor
					.getColumnIndex("companyId")));
			person.setPosition(cursor.getString(cursor
					.getColumnIndex("position")));
			person.setTel(cursor.getString(cursor.getColumnIndex("tel")));
			person.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			person.setCreatedTime(cursor.getString(cursor.getColumnIndex("createdTime")));
			person.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			person.setIsAdmin(cursor.getString(cursor.getColumnIndex("isAdmin")));
		}
		cursor.close();
		return person;
	}


	/**
	 * 部门Table
	 */
	public boolean Insert(Departments departments) {
		// Inserts one department row including its own _id, and returns true only if execSQL
		// completed without SQLException.
		SQLiteDatabase db = manager.getWritableDatabase();
		boolean b = false;
		String sql = "insert into "
				+ EnterplorerHelper.TABLE_DEPARTMENT
				+ "(_id,departmentId,departmentName,companyId,companyName,parentDepartmentId,memberNumber,createdTime,updatedTime)"
				+ " values (?,?,?,?,?,?,?,?,?)";
		Object[] bindArgs = new Object[] { String.valueOf(departments.get_id()),
				String.valueOf(departments.getDepartmentId()),
				String.valueOf(departments.getDepartmentName()),
				String.valueOf(departments.getCompanyId()),
				String.valueOf(departments.getCompanyName()),
				String.valueOf(departments.getParentDepartmentId()),
				String.valueOf(departments.getMemberNumber()),
				String.valueOf(departments.getCreatedTime()),
				String.valueOf(departments.getUpdatedTime()) };
		try {
			db.execSQL(sql, bindArgs);
			b = true;
		} catch (SQLException e) {
			Log.e("err", "insert failed");
			b = false;
		}
		return b;
	}

	/**
	 * Copies each department whose parentDepartmentId equals the argument into the same
	 * Departments object, so the result holds the last match. With no match the result is a new,
	 * empty Departments, never null.
	 */
	public Departments queryByid(String parentDepartmentId) {
		SQLiteDatabase db = manager.getWritableDatabase();
		Departments departments = new Departments();
		Cursor cursor = db.query(
				EnterplorerHelper.TABLE_DEPARTMENT,
				new String[] { "_id", "departmentId", "departmentName",
						"companyId", "companyName", "parentDepartmentId",
						"memberNumber", "createdTime", "updatedTime" },
				"parentDepartmentId=?", new String[] { parentDepartmentId + "" },
				null, null, null);

		// Every field is overwritten on each pass, so nothing from earlier matching rows survives
		// in the returned object.
		while (cursor.moveToNext()) {
			departments
					.set_id(cursor.getString(cursor.getColumnIndex("_id")));
			departments.setDepartmentId(cursor.getString(cursor
					.getColumnIndex("departmentId")));
			departments.setDepartmentName(cursor.getString(cursor
					.getColumnIndex("departmentName")));
			departments.setCompanyId(cursor.getString(cursor
					.getColumnIndex("companyId")));
			departments.setCompanyName(cursor.getString(cursor
					.getColumnIndex("companyName")));
			departments.setParentDepartmentId(cursor.getString(cursor
					.getColumnIndex("parentDepartmentId")));
			departments.setMemberNumber(cursor.getString(cursor
					.getColumnIndex("memberNumber")));
			departments.setCreatedTime(cursor.getString(cursor
					.getColumnIndex("createdTime")));
			departments.setUpdatedTime(cursor.getString(cursor
					.getColumnIndex("updatedTime")));
		}
		cursor.close();
		return departments;
	}

	/**
	 * Drops the named table if it exists. The name is spliced directly into the SQL, so it must be
	 * an actual table name, such as one of the EnterplorerHelper constants.
	 */
	public void delateTable(String tableName) {
		SQLiteDatabase db = manager.getWritableDatabase();
		String sql = "drop table if exists " + tableName;
		db.execSQL(sql);
	}

	/**
	 * Recreates the contact table from the helper's DDL, normally after delateTable on that table.
	 * Whether it tolerates an existing table depends on that DDL.
	 */
	public void CreateTable() {
		SQLiteDatabase db = manager.getWritableDatabase();
		db.execSQL(manager.getEnterplorerHelper().getUserListTableSql());
	}

	/**
	 * Does the same as CreateTable for the group table, using the helper's groupInfoString.
	 */
	public void createGroupTable(){
		SQLiteDatabase db = manager.getWritableDatabase();
		db.execSQL(manager.getEnterplorerHelper().groupInfoString);
	}
	
	/**
	 * Inserts one group with every value bound as text, including number and max_number, which
	 * queryGroups reads back with getInt. Returns true only if execSQL finished without
	 * SQLException.
	 */
	public  synchronized boolean insertGroup(GroupCreateInfo groupCreateInfo){
		SQLiteDatabase db = manager.getWritableDatabase();
       String sql = "insert into " + EnterplorerHelper.TABLE_GROUP + 
       		"(id,name,portraitUri,introduce,number,max_number,create_user_id,create_dateTime, groupMembers)" + 
    		   " values (?,?,?,?,?,?,?,?,?);";
       Object[] bindArgs = new Object[] { String.valueOf(groupCreateInfo.getId()),
       		String.valueOf(groupCreateInfo.getName()), String.valueOf(groupCreateInfo.getPortraitUri()),
       		String.valueOf(groupCreateInfo.getIntroduce()), String.valueOf(groupCreateInfo.getNumber()),
       		String.valueOf(groupCreateInfo.getMax_number()), String.valueOf(groupCreateInfo.getCreate_user_id()),
       		String.valueOf(groupCreateInfo.getCreate_dateTime()), String.valueOf(groupCreateInfo.getGourpMembers()) };
       
       boolean b; 
       try {
    	   db.execSQL(sql, bindArgs);
    	   b = true;
       } catch (SQLException e) {
           Log.e("err", "insert failed");
           b = false;
       }
       return b;
	}
	
	/**
	 * Returns every stored group in table order, each copied into a fresh GroupCreateInfo.
	 */
	public synchronized List<GroupCreateInfo>  queryGroups(){
		List<GroupCreateInfo> groupCreateInfos = new ArrayList<GroupCreateInfo>();
		SQLiteDatabase db = manager.getWritableDatabase();
		Cursor  cursor = db.query(EnterplorerHelper.TABLE_GROUP, null,  null, null, null, null, null);
		while (cursor.moveToNext()) {
			GroupCreateInfo group = new GroupCreateInfo();
			group.setId(cursor.getString(cursor.getColumnIndex("id")));
			group.setName(cursor.getString(cursor.getColumnIndex("name")));
			group.setPortraitUri(cursor.getString(cursor.getColumnIndex("portraitUri")));
			group.setIntroduce(cursor.getString(cursor.getColumnIndex("introduce")));
			group.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
			group.setMax_number(cursor.getInt(cursor.getColumnIndex("max_number")));
			group.setCreate_user_id(cursor.getString(cursor.getColumnIndex("create_user_id")));
			group.setCreate_dateTime(cursor.getString(cursor.getColumnIndex("create_dateTime")));
			group.setGourpMembers(cursor.getString(cursor.getColumnIndex("groupMembers")));
			groupCreateInfos.add(group);
		}
		return groupCreateInfos;
	}
	
	/**
	 * Converts each group row into the IM library's Group type, parsing the stored portrait text
	 * as a URI.
	 */
	public  List<Group>  queryRongGroup(){
		List<Group> groupCreateInfos = new ArrayList<Group>();
		SQLiteDatabase db = manager.getWritableDatabase();
		Cursor  cursor = db.query(EnterplorerHelper.TABLE_GROUP, null,  null, null, null, null, null);
		while (cursor.moveToNext()) {
			Group group = new Group(cursor.getString(cursor.getColumnIndex("id")),cursor.getString(cursor.getColumnIndex("name")),
					Uri.parse(cursor.getString(cursor.getColumnIndex("portraitUri"))));
			groupCreateInfos.add(group);
		}
		cursor.close();
		return groupCreateInfos;
	}
	
	/**
	 * Deletes every group whose id contains the argument, so "12" removes groups "12", "112" and
	 * "120" alike.
	 */
	public void delateGroup(String id){
		SQLiteDatabase db = manager.getWritableDatabase();
		db.delete(EnterplorerHelper.TABLE_GROUP, "id like ?", new String[]{"%" + id + "%"});
	}
	
	/**
	 * Rewrites all columns of the group whose id matches getId() by LIKE with no added wildcards.
	 * The id column is written back with the same value it is matched on.
	 */
	public void updateGroup(GroupCreateInfo groupCreateInfo){
		SQLiteDatabase db = manager.getWritableDatabase();
		//更新group信息
		ContentValues cv = new ContentValues();
		cv.put("id", groupCreateInfo.getId());
		cv.put("name", groupCreateInfo.getName());
		cv.put("portraitUri", groupCreateInfo.getPortraitUri());
		cv.put("introduce", groupCreateInfo.getIntroduce());
		cv.put("number", groupCreateInfo.getNumber());
		cv.put("max_number", groupCreateInfo.getMax_number());
		cv.put("create_user_id", groupCreateInfo.getCreate_user_id());
		cv.put("create_dateTime", groupCreateInfo.getCreate_dateTime());
		cv.put("groupMembers", groupCreateInfo.getGourpMembers());
		String[] whereStr = new String[] {groupCreateInfo.getId()};
		db.update(EnterplorerHelper.TABLE_GROUP, cv, "id like ?", whereStr);
	}
	
	/**
	 * 根据id查找群组
	 */
	
	public synchronized GroupCreateInfo findGroupById(String id){
		// Uses a substring match on id. The loop copies each match into a new object and keeps the
		// last one, returning null when nothing matches.
		SQLiteDatabase db = manager.getWritableDatabase();
		GroupCreateInfo  group = null;
		Cursor cursor = db.query(EnterplorerHelper.TABLE_GROUP,
				new String[] { "id", "name", "portraitUri", "introduce",
						"number", "max_number", "create_user_id", "create_dateTime",
						"groupMembers" }, "id like ?",
				new String[] { "%" + id + "%" }, null, null,
		null);
		while (cursor != null&&cursor.moveToNext()) {
			group = new GroupCreateInfo();
			group.setId(cursor.getString(cursor.getColumnIndex("id")));
			group.setName(cursor.getString(cursor.getColumnIndex("name")));
			group.setPortraitUri(cursor.getString(cursor.getColumnIndex("portraitUri")));
			group.setIntroduce(cursor.getString(cursor.getColumnIndex("introduce")));
			group.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
			group.setMax_number(cursor.getInt(cursor.getColumnIndex("max_number")));
			group.setCreate_user_id(cursor.getString(cursor.getColumnIndex("create_user_id")));
			group.setCreate_dateTime(cursor.getString(cursor.getColumnIndex("create_dateTime")));
			group.setGourpMembers(cursor.getString(cursor.getColumnIndex("groupMembers")));	
		}
		if (cursor != null && !cursor.isClosed()){
		}
		cursor.close();
		return group;
	}
	
	/**
	 * Opens the manager's database first, then deletes the given file.
	 * SQLiteDatabase.deleteDatabase also removes that file's journal and WAL companions; its
	 * boolean result is ignored.
	 */
	public void deleteDataBase(File databaseFile){
		manager.getWritableDatabase();
		SQLiteDatabase.deleteDatabase(databaseFile);
	}
	
	/**
	 * Updates when findGroupById returns a group for this id and inserts otherwise, so a first
	 * call adds the row and later calls rewrite it.
	 */
	public void updateOrInsertGroups(GroupCreateInfo groupCreateInfo){
		GroupCreateInfo groupCreateInfo1 = findGroupById(groupCreateInfo.getId());
		if (groupCreateInfo1 != null) {
			updateGroup(groupCreateInfo);
		}else {
			insertGroup(groupCreateInfo);
		}
	}
	
	
	/**
	 * Passes through the contact table DDL from the helper.
	 */
	public String getUserListTableSql(){
		return manager.getEnterplorerHelper().getUserListTableSql();
	}
	
	/**
	 * Only logs whether the helper could open the IM library's database; the handle is not kept.
	 */
	public void openRongCloudDatabase(){
		if (manager.getEnterplorerHelper().getRongCloudDatabase(context) != null) {
			Log.e("RongCloud database status", "成功");
		}else {
			Log.e("openRongCloudDatabase", "失败");
		}
	}
	
	/**
	 * Returns the schema version stored in the manager's database, opening it for writing first.
	 */
	public int getDbVersion(){
		return manager.getWritableDatabase().getVersion();
	}

	// 聊天搜索用到的获取聊天记录，直接读取融云数据库中的消息表
	public List<Message> getImMsg(String targetId, String searchKey) {

		// Reads the IM library's message table for one conversation and returns its text messages.
		// Returns an empty list when that database cannot be opened or searchKey is null or empty.
		SQLiteDatabase db = manager.getEnterplorerHelper()
				.getRongCloudDatabase(context);
		List<Message> messages = new ArrayList<Message>();
		NativeObject.Message message = new NativeObject.Message();
		if (db == null||TextUtils.isEmpty(searchKey)) {
			return messages;
		}
		// target_id is matched by LIKE with no added wildcards, so only rows of that conversation
		// are returned, compared without ASCII case.
		String sql = "select * from RCT_MESSAGE where target_id like ?";

		try {
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(targetId) });
				while (cursor.moveToNext()) {
					String content = cursor.getString(cursor.getColumnIndex("content"));
						message.setConversationType(cursor
						.getInt(cursor.getColumnIndex("category_id")));
						message.setTargetId(cursor.getString(cursor.getColumnIndex("target_id")));
						message.setMessageId(cursor.getInt(cursor.getColumnIndex("id")));
						// A message_direction of 0 becomes false; any other value becomes true.
						message.setMessageDirection(cursor.getInt(cursor.getColumnIndex("message_direction")) == 0 ? false
								: true);
						message.setSenderUserId(cursor.getString(cursor.getColumnIndex("sender_id")));
						message.setReadStatus(cursor.getInt(cursor.getColumnIndex("read_status")));
						message.setSentStatus(cursor.getInt(cursor.getColumnIndex("send_status")));
						message.setReceivedTime(cursor.getLong(cursor.getColumnIndex("receive_time")));
						message.setSentTime(cursor.getLong(cursor.getColumnIndex("send_time")));
						message.setObjectName(cursor.getString(cursor.getColumnIndex("clazz_name")));
						// The stored content text is turned into bytes with the platform default
						// charset, UTF-8 on Android. The same bytes feed both the raw message and
						// the TextMessage below.
						message.setContent(content.getBytes());
						message.setExtra(cursor.getString(cursor.getColumnIndex("extra_content")));
					Message msg = new Message(message);
					// Only rows whose class name is "RC:TxtMsg" are kept, each with a TextMessage
					// built from its content bytes; all other message types are dropped.
					if ("RC:TxtMsg".equals(message.getObjectName())){
						TextMessage textMessage = new TextMessage(content.getBytes());
						msg.setContent(textMessage);
						messages.add(msg);
					}
				}

		} catch (SQLException err) {
			// On SQLException the method logs and still returns the messages collected before the
			// failure.
			Log.e("err", err.getMessage());
		}

		return messages;
	}

}
