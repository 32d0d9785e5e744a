/*
 * Gives the app one shared object for reading and writing contacts, call records, messages, cloud
 * files and user profiles in the database that DatabaseHelper opens. The contact and dial methods
 * scope rows to the account of TgApplication's current user. The message, cloud-file and user
 * methods take the account as an argument. Database work is done per call: a connection is taken
 * from the helper, used, and closed within that call rather than held open. Message payload
 * objects go to bytes and back through the inherited SerializationUtil helpers.
 */
package com.tg.yj.personal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.ContactsInfo;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.entity.DialInfo;
import com.tg.yj.personal.entity.MessageEntity;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.entity.album.CloudFileInfo;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DatabaseStore extends SerializationUtil implements ColumnInterface{

    /**
     * The single store shared by all callers, along with its one helper.
     */
    private static DatabaseStore instance = null;

    private DatabaseHelper helper; // 数据库连接对象

    /**
     * Set by each message, cloud-file and user method, and overwritten by every nested call they
     * make. Its value only means something inside the call that most recently assigned it.
     */
    private SQLiteDatabase database;

    /**
     * Builds the store on the first call and returns that same object afterwards; the Context
     * passed on later calls is ignored.
     */
    public static DatabaseStore getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseStore(context);
        }
        return instance;
    }

    private DatabaseStore(Context context) {
        // Only constructs the helper; no database is opened until a method asks for one.
        helper = new DatabaseHelper(context);
    }

    public List<ContactsInfo> getContactsList(){
        String account = TgApplication.getCurrentUser() != null ? TgApplication.getCurrentUser().getAccount() : null;
        List<ContactsInfo> infos = new ArrayList<ContactsInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Ordering by descending _id returns the most recently inserted contacts first.
        Cursor cursor = db.query(ColumnInterface.ConstactsTab.TABLE_NAME,null, ConstactsTab.COL_ACCOUNT+"=?",new String[]{account},null,null,"_id desc");
        while (cursor.moveToNext()){
            ContactsInfo temp = new ContactsInfo();
            temp.setName(cursor.getString(cursor.getColumnIndex(ColumnInterface.ConstactsTab.COL_NAME)));
            temp.setPhone(cursor.getString(cursor.getColumnIndex(ColumnInterface.ConstactsTab.COL_PHONE)));
            infos.add(temp);
        }
        cursor.close();
        db.close();
        return infos;
    }

    public List<ContactsInfo> getContactsList(String search){
        String account = TgApplication.getCurrentUser() != null ? TgApplication.getCurrentUser().getAccount() : null;
        List<ContactsInfo> infos = new ArrayList<ContactsInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // search is used as a prefix: "12" becomes the pattern "12%", which matches phones "12"
        // and "123" but not "312". Any % or _ inside search also acts as a wildcard.
        Cursor cursor = db.query(ColumnInterface.ConstactsTab.TABLE_NAME,null, ConstactsTab.COL_PHONE+" like ? and "+ConstactsTab.COL_ACCOUNT+"=?",new String[]{search+"%",account},null,null,"_id desc");
        while (cursor.moveToNext()){
            ContactsInfo temp = new ContactsInfo();
            temp.setName(cursor.getString(cursor.getColumnIndex(ColumnInterface.ConstactsTab.COL_NAME)));
            temp.setPhone(cursor.getString(cursor.getColumnIndex(ColumnInterface.ConstactsTab.COL_PHONE)));
            infos.add(temp);
        }
        cursor.close();
        db.close();
        return infos;
    }


    /**
     * Returns null when no row matches. If several rows match, the loop replaces temp each time,
     * so the last row read is returned.
     */
    public ContactsInfo getContacts(String phone){
        String account = TgApplication.getCurrentUser() != null ? TgApplication.getCurrentUser().getAccount() : null;
        ContactsInfo temp = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(ConstactsTab.TABLE_NAME,null, ConstactsTab.COL_PHONE+" = ? and "+ConstactsTab.COL_ACCOUNT+"=?",new String[]{phone,account},null,null,null);
        while (cursor.moveToNext()){
            temp = new ContactsInfo();
            temp.setName(cursor.getString(cursor.getColumnIndex(ColumnInterface.ConstactsTab.COL_NAME)));
            temp.setPhone(cursor.getString(cursor.getColumnIndex(ColumnInterface.ConstactsTab.COL_PHONE)));
        }
        cursor.close();
        db.close();
        return temp;
    }

    public boolean isExist(String phone){
        String account = TgApplication.getCurrentUser() != null ? TgApplication.getCurrentUser().getAccount() : null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(ColumnInterface.ConstactsTab.TABLE_NAME,null, ConstactsTab.COL_PHONE+" = ? and "+ConstactsTab.COL_ACCOUNT+"=?",new String[]{phone,account},null,null,null);
        // moveToNext is true exactly when at least one row matched, so this tests presence without
        // reading any column.
        boolean result = cursor.moveToNext();
        cursor.close();
        db.close();
        return result;
    }


    /**
     * Stores the account carried by the given object, not the current user's account. Adding the
     * same phone twice stores two rows, and deleteContacts later removes both. Returns the new row
     * id, or -1 when the insert fails.
     */
    public long addContacts(ContactsInfo contacts){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ColumnInterface.ConstactsTab.COL_NAME,contacts.getName());
        values.put(ColumnInterface.ConstactsTab.COL_PHONE,contacts.getPhone());
        values.put(ConstactsTab.COL_ACCOUNT,contacts.getAccount());
        long result = db.insert(ColumnInterface.ConstactsTab.TABLE_NAME,null,values);
        db.close();
        return result;
    }

    public void deleteContacts(String phone){
        String account = TgApplication.getCurrentUser() != null ? TgApplication.getCurrentUser().getAccount() : null;
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(ColumnInterface.ConstactsTab.TABLE_NAME,ConstactsTab.COL_PHONE+"=? and "+ConstactsTab.COL_ACCOUNT+"=?",new String[]{phone,account});
        db.close();
    }

    public List<DialInfo> getDialList(){
        String account = TgApplication.getCurrentUser() != null ? TgApplication.getCurrentUser().getAccount() : null;
        List<DialInfo> infos = new ArrayList<DialInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Keeps only the 100 rows with the greatest time strings; because time is text, "9" comes
        // before "10" in this descending order.
        Cursor cursor = db.query(ColumnInterface.DialTab.TABLE_NAME,null, DialTab.COL_ACCOUNT+"=?",new String[]{account},null,null,"time desc","100");
        while (cursor.moveToNext()){
            DialInfo temp = new DialInfo();
            temp.setName(cursor.getString(cursor.getColumnIndex(ColumnInterface.DialTab.COL_NAME)));
            temp.setPhone(cursor.getString(cursor.getColumnIndex(ColumnInterface.DialTab.COL_PHONE)));
            temp.setStatus(cursor.getInt(cursor.getColumnIndex(ColumnInterface.DialTab.COL_STATUS)));
            temp.setTime(cursor.getString(cursor.getColumnIndex(ColumnInterface.DialTab.COL_TIME)));
            infos.add(temp);
        }
        cursor.close();
        db.close();
        return infos;
    }

    public List<DialInfo> getDialList(String search){
        String account = TgApplication.getCurrentUser() != null ? TgApplication.getCurrentUser().getAccount() : null;
        List<DialInfo> infos = new ArrayList<DialInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Applies the same prefix match as the contact search, then the same time ordering and
        // 100-row cap as the unfiltered list.
        Cursor cursor = db.query(ColumnInterface.DialTab.TABLE_NAME,null, DialTab.COL_PHONE+" like ? and "+DialTab.COL_ACCOUNT+"=?",new String[]{search+"%",account},null,null,"time desc","100");
        while (cursor.moveToNext()){
            DialInfo temp = new DialInfo();
            temp.setName(cursor.getString(cursor.getColumnIndex(ColumnInterface.DialTab.COL_NAME)));
            temp.setPhone(cursor.getString(cursor.getColumnIndex(ColumnInterface.DialTab.COL_PHONE)));
            temp.setStatus(cursor.getInt(cursor.getColumnIndex(ColumnInterface.DialTab.COL_STATUS)));
            temp.setTime(cursor.getString(cursor.getColumnIndex(ColumnInterface.DialTab.COL_TIME)));
            infos.add(temp);
        }
        cursor.close();
        db.close();
        return infos;
    }

    /**
     * Like addContacts, this stores the account from the given record and returns the row id or
     * -1.
     */
    public long addDial(DialInfo dial){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ColumnInterface.DialTab.COL_NAME,dial.getName());
        values.put(ColumnInterface.DialTab.COL_PHONE,dial.getPhone());
        values.put(ColumnInterface.DialTab.COL_STATUS,dial.getStatus());
        values.put(ColumnInterface.DialTab.COL_TIME,dial.getTime());
        values.put(ColumnInterface.DialTab.COL_ACCOUNT,dial.getAccount());
        long result = db.insert(ColumnInterface.DialTab.TABLE_NAME,null,values);
        db.close();
        return result;
    }

    public void deleteDial(String phone, String time){
        String account = TgApplication.getCurrentUser() != null ? TgApplication.getCurrentUser().getAccount() : null;
        SQLiteDatabase db = helper.getWritableDatabase();
        // Phone, time and account must all match exactly, so a single call record is removed
        // unless several share the same phone and time.
        db.delete(ColumnInterface.DialTab.TABLE_NAME,DialTab.COL_PHONE+"=? and "+DialTab.COL_TIME+"=? and "+DialTab.COL_ACCOUNT+"=?",new String[]{phone,time,account});
        db.close();
    }

    /**
     * msgObject is cast to Serializable, so it must be Serializable or null. A null payload still
     * serializes to a non-empty byte array that reads back as null. When serialize returns null,
     * MSG_OBJECT is left out of the row.
     */
    public void addMessage(MessageEntity message) {
        database = helper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ACCOUNT", message.account);
        contentValues.put(MessageTab.COL_CONTENT, message.content);
        contentValues.put(MessageTab.COL_TITLE, message.title);
        contentValues.put(MessageTab.COL_TIME, message.time);
        contentValues.put(MessageTab.COL_IS_READ, message.isRead);
        contentValues.put(MessageTab.COL_ID, message.msgId);
        byte[] data = serialize((Serializable) message.msgObject);
        if(data != null){
            contentValues.put(MessageTab.COL_OBJECT,data);
        }
        database.insert(MessageTab.TABLE_NAME, null, contentValues);
        database.close();
    }

    public List<MessageEntity> getMessageList(String account) {
        database = helper.getReadableDatabase();
        List<MessageEntity> messageInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Ordered by the time text, newest string first, with no row limit.
            cursor = database.query(MessageTab.TABLE_NAME, null, "ACCOUNT" + " =? ",
                    new String[]{account}, null, null, MessageTab.COL_TIME+" desc", null);
            while (cursor.moveToNext()) {
                MessageEntity temp = new MessageEntity();
                temp.account = cursor.getString(cursor.getColumnIndex("ACCOUNT"));
                temp.content = cursor.getString(cursor.getColumnIndex(MessageTab.COL_CONTENT));
                temp.title = cursor.getString(cursor.getColumnIndex(MessageTab.COL_TITLE));
                temp.time = cursor.getString(cursor.getColumnIndex(MessageTab.COL_TIME));
                temp.isRead = cursor.getInt(cursor.getColumnIndex(MessageTab.COL_IS_READ));
                temp.msgId = cursor.getInt(cursor.getColumnIndex(MessageTab.COL_ID));
                // getBlob gives null for an empty MSG_OBJECT, which leaves msgObject unset.
                byte[] data = cursor.getBlob(cursor.getColumnIndex(MessageTab.COL_OBJECT));
                if(data != null){
                    temp.msgObject = deserialize(data);
                }
                messageInfos.add(temp);
            }
        }catch (Exception e){
            LogUtil.e(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }

        return messageInfos;
    }

    /**
     * Reads every message of the account through getMessageList and keeps those whose isRead is 0;
     * an empty list means nothing is unread.
     */
    public List<MessageEntity> hasUnReadMessage(String account) {
        List<MessageEntity> unReads = new ArrayList<>();
        List<MessageEntity> messageInfos = getMessageList(account);
        for (MessageEntity msg : messageInfos) {
            if (msg.isRead == 0) {
                unReads.add(msg);
            }
        }
        return unReads;
    }

    /**
     * Sets IS_READ to 1 on the account's rows whose ID equals msgId. The id is bound as text, and
     * SQLite's integer affinity on ID lets "42" match a stored 42. The logged result is the number
     * of rows changed.
     */
    public void removeRead(String account, long msgId) {
        database = helper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MessageTab.COL_IS_READ, 1);
        int result = database.update(MessageTab.TABLE_NAME, contentValues, "ACCOUNT" + "=? AND "+MessageTab.COL_ID+"=?", new String[]{account,msgId+""});
        database.close();
        LogUtil.e("--result = "+ result);
    }

    /**
     * Each unread payload is cast to DeviceInfo, so every unread payload must be a DeviceInfo or
     * null. For each one whose ipcid equals ipcId, removeRead runs, opening and closing the
     * database once per match.
     */
    public void removeReadByIpcId(String account, long ipcId) {
        List<MessageEntity> unReadMsg = hasUnReadMessage(account);
        if(unReadMsg.size() > 0) {
            for (MessageEntity msg : unReadMsg) {
                DeviceInfo info = (DeviceInfo) msg.msgObject;
                if (info != null && info.getIpcid() == ipcId) {
                    removeRead(account, msg.msgId);
                }
            }
        }
    }

    /**
     * Removes all of the account's messages, read or not.
     */
    public void deleteAllMessageByAccount(String account) {
        database = helper.getReadableDatabase();
        database.delete(MessageTab.TABLE_NAME, "ACCOUNT" + "=?",new String[]{account});
        database.close();
    }

    // ==============================我的相册 START ====================================

    public void addCloudFile(CloudFileInfo cloudFile) {
        // If a row of the same account and type already has this file name, every row of the
        // account with that name is deleted before the new row is inserted. deleteCloudFile does
        // not filter by type, so same-named rows of other types go too.
        List<CloudFileInfo> cloudFileList = queryCloudFiles(cloudFile.account, cloudFile.fileType);
        for (CloudFileInfo file : cloudFileList) {
            if (file.fileName.equals(cloudFile.fileName) && file.account.equals(cloudFile.account)) {
                deleteCloudFile(cloudFile.account, file.fileName);
            }
        }
        // Opened only after the query and deletes, because each of those closes the shared
        // connection when it finishes.
        this.database = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(CloudFileTab.COL_ID, cloudFile.id);
        values.put("ACCOUNT", cloudFile.account);
        values.put(CloudFileTab.COL_FILE_NAME, cloudFile.fileName);
        values.put(CloudFileTab.COL_FILE_TYPE, cloudFile.fileType);
        values.put(CloudFileTab.COL_FILE_URL, cloudFile.fileUrl);
        values.put(CloudFileTab.COL_BEGIN_TIME, cloudFile.beginTime);
        values.put(CloudFileTab.COL_END_TIME, cloudFile.endTime);
        values.put(CloudFileTab.COL_FILE_SIZE, cloudFile.fileSize);
        values.put(CloudFileTab.COL_DATE, cloudFile.date);
        // sdPath goes into the path column, which is the column getCloudFile searches on.
        values.put(CloudFileTab.COL_PATH, cloudFile.sdPath);
        values.put(CloudFileTab.COL_TYPE, cloudFile.type);

        this.database.insert(CloudFileTab.TABLE_NAME, null, values);
        this.database.close();
    }

    private List<CloudFileInfo> queryCloudFiles(String account, String fileType) {
        this.database = helper.getReadableDatabase();
        List<CloudFileInfo> cloudFileList = new ArrayList<>();
        try {
            // Filters by account and fileType in SQL and returns rows in table order.
            Cursor cursor = database.query(CloudFileTab.TABLE_NAME, null, "ACCOUNT" + " =? AND "
                            + CloudFileTab.COL_FILE_TYPE + " = ? ",
                    new String[]{account, fileType}, null, null, null, null);
            while (cursor.moveToNext()) {
                CloudFileInfo cloudFile = new CloudFileInfo();
                cloudFile.account = cursor.getString(cursor.getColumnIndex("ACCOUNT"));
                if (cloudFile.account.equals(account)) {
                    cloudFile.id = cursor.getInt(cursor.getColumnIndex(CloudFileTab.COL_ID));
                    cloudFile.fileName = cursor.getString(cursor.getColumnIndex(CloudFileTab.COL_FILE_NAME));
                    cloudFile.fileType = cursor.getString(cursor.getColumnIndex(CloudFileTab.COL_FILE_TYPE));
                    cloudFile.fileUrl = cursor.getString(cursor.getColumnIndex(CloudFileTab.COL_FILE_URL));
                    cloudFile.beginTime = cursor.getString(cursor.getColumnIndex(CloudFileTab.COL_BEGIN_TIME));
                    cloudFile.endTime = cursor.getString(cursor.getColumnIndex(CloudFileTab.COL_END_TIME));
                    cloudFile.fileSize = cursor.getDouble(cursor.getColumnIndex(CloudFileTab.COL_FILE_SIZE));
                    cloudFile.date = cursor.getString(cursor.getColumnIndex(CloudFileTab.COL_DATE));
                    cloudFile.sdPath = cursor.getString(cursor.getColumnIndex(CloudFileTab.COL_PATH));
                    cloudFile.type = cursor.getInt(cursor.getColumnIndex(CloudFileTab.COL_TYPE));
                    cloudFileList.add(cloudFile);
                }
            }
            cursor.close();
            this.database.close();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return cloudFileList;
    }

    /**
     * The path argument is compared against the file-name column, not the path column.
     */
    private void deleteCloudFile(String account, String path) {
        this.database = helper.getReadableDatabase();
        this.database.delete(CloudFileTab.TABLE_NAME, "ACCOUNT" + " =? and " + CloudFileTab.COL_FILE_NAME + " =? ",
                new String[]{account, path});
        this.database.close();
    }

    /**
     * Looks a file up by matching fileName against the path column. It always returns an object:
     * an empty new CloudFileInfo when nothing matches, or the last row read when several match.
     */
    public CloudFileInfo getCloudFile(String account, String fileName) {
        CloudFileInfo fileInfo = new CloudFileInfo();
        this.database = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(CloudFileTab.TABLE_NAME, null, "ACCOUNT" + " =? AND "
                            + CloudFileTab.COL_PATH + " = ? ",
                    new String[]{account, fileName}, null, null, null, null);
            while (cursor.moveToNext()) {
                fileInfo.account = cursor.getString(cursor.getColumnIndex("ACCOUNT"));
                if (fileInfo.account.equals(account)) {
                    fileInfo.id = cursor.getInt(cursor.getColumnIndex(CloudFileTab.COL_ID));
                    fileInfo.fileName = cursor.getString(cursor.getColumnIndex(CloudFileTab.COL_FILE_NAME));
                    fileInfo.fileType = cursor.getString(cursor.getColumnIndex(CloudFileTab.COL_FILE_TYPE));
                    fileInfo.fileUrl = cursor.getString(cursor.getColumnIndex(CloudFileTab.COL_FILE_URL));
                    fileInfo.beginTime = cursor.getString(cursor.getColumnIndex(CloudFileTab.COL_BEGIN_TIME));
                    fileInfo.endTime = cursor.getString(cursor.getColumnIndex(CloudFileTab.COL_END_TIME));
                    fileInfo.fileSize = cursor.getDouble(cursor.getColumnIndex(CloudFileTab.COL_FILE_SIZE));
                    fileInfo.date = cursor.getString(cursor.getColumnIndex(CloudFileTab.COL_DATE));
                    fileInfo.sdPath = cursor.getString(cursor.getColumnIndex(CloudFileTab.COL_PATH));
                    fileInfo.type = cursor.getInt(cursor.getColumnIndex(CloudFileTab.COL_TYPE));
                }
            }
        } catch (Exception e) {
            LogUtil.e("Exception -- " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.database.close();
        }
        LogUtil.e("id -- " + fileInfo.toString());
        return fileInfo;
    }

    /**
     * Deletes every stored profile row for the account.
     */
    private void deleteUserByAccount(String account) {
        this.database = helper.getReadableDatabase();
        this.database.delete(UserInfoTab.TABLE_NAME, "ACCOUNT" + "=?",
                new String[]{account});
        this.database.close();
    }

    /**
     * Keeps one profile per account: getUser runs first, and if it finds a row and the account is
     * non-empty, that row is deleted before the insert. The connection here is opened only after
     * those calls have closed their own.
     */
    public void addUser(UserInfo info) {
        if(getUser(info.getAccount()) != null && !TextUtils.isEmpty(info.getAccount())){
            deleteUserByAccount(info.getAccount());
        }
        database = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("ACCOUNT", info.getAccount());
        values.put(UserInfoTab.COL_ACC_AGE, info.getAccAge());
        values.put(UserInfoTab.COL_ACC_ICON, info.getAccIcon());
        values.put(UserInfoTab.COL_ACC_NAME, info.getAccName());
        values.put(UserInfoTab.COL_ACC_NICKNAME, info.getAccNickName());
        values.put(UserInfoTab.COL_ACC_PWD, info.getAccPwd());
        values.put(UserInfoTab.COL_ACC_SEX, info.getAccSex());
        values.put(UserInfoTab.COL_ID, info.getId());
        database.insert(UserInfoTab.TABLE_NAME, null, values);
        database.close();
    }

    /**
     * Returns null when no row matches, otherwise the first row. The lower-case column name is
     * treated by SQLite the same as ACCOUNT.
     */
    public UserInfo getUser(String account){
        UserInfo info = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(UserInfoTab.TABLE_NAME,null, "account"+"=?",new String[]{account},null,null,null);
        if (cursor.moveToNext()){
            info = new UserInfo();
            // COL_ID is stored as text and parsed here; text that is not a decimal long makes
            // parseLong throw.
            info.setId(Long.parseLong(cursor.getString(cursor.getColumnIndex(UserInfoTab.COL_ID))));
            info.setAccount(cursor.getString(cursor.getColumnIndex("ACCOUNT")));
            info.setAccName(cursor.getString(cursor.getColumnIndex(UserInfoTab.COL_ACC_NAME)));
            info.setAccIcon(cursor.getString(cursor.getColumnIndex(UserInfoTab.COL_ACC_ICON)));
            info.setAccNickName(cursor.getString(cursor.getColumnIndex(UserInfoTab.COL_ACC_NICKNAME)));
            info.setAccPwd(cursor.getString(cursor.getColumnIndex(UserInfoTab.COL_ACC_PWD)));
            info.setAccAge(cursor.getInt(cursor.getColumnIndex(UserInfoTab.COL_ACC_AGE)));
            info.setAccSex(cursor.getInt(cursor.getColumnIndex(UserInfoTab.COL_ACC_SEX)));
        }
        cursor.close();
        db.close();
        return info;
    }

}
