// Part of the stand-in for the RongCloud IM SDK: one user's message store, the SQLite file at
// <data dir>/data/<package>/files/<app key>/<user id>/storage with the tables RCT_MESSAGE (one
// row per message; content holds the content's JSON form, clazz_name its object name,
// message_direction 0 for sent and 1 for received, read_status 1 once read) and
// RCT_CONVERSATION (the conversations shown in the list) and RCT_PENDING (received messages not yet
// handed to the user, who was not connected when they came).
package io.rong.imlib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class MessageStore {

    private final SQLiteDatabase db;

    private MessageStore(SQLiteDatabase db) {
        this.db = db;
    }

    static String path(String packageName, String appKey, String userId) {
        return Environment.getDataDirectory().getAbsolutePath() + "/data/" + packageName + "/files/"
                + appKey + "/" + userId + "/storage";
    }

    static MessageStore open(String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS RCT_MESSAGE (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " target_id TEXT, category_id INTEGER, message_direction INTEGER, read_status INTEGER,"
                + " receive_time INTEGER, send_time INTEGER, clazz_name TEXT, content TEXT,"
                + " send_status INTEGER, sender_id TEXT, extra_content TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS RCT_CONVERSATION (category_id INTEGER, target_id TEXT,"
                + " PRIMARY KEY (category_id, target_id))");
        db.execSQL("CREATE TABLE IF NOT EXISTS RCT_PENDING (message_id INTEGER PRIMARY KEY)");
        return new MessageStore(db);
    }

    void close() {
        db.close();
    }

    /** Stores the message, gives it its id, and lists its conversation. */
    int insert(Message message) {
        ContentValues values = new ContentValues();
        values.put("target_id", message.getTargetId());
        values.put("category_id", message.getConversationType().getValue());
        values.put("message_direction", message.getMessageDirection() == Message.MessageDirection.RECEIVE ? 1 : 0);
        values.put("read_status", message.getReadStatus());
        values.put("receive_time", message.getReceivedTime());
        values.put("send_time", message.getSentTime());
        values.put("clazz_name", message.getObjectName());
        values.put("content", message.getContent() == null ? null
                : new String(message.getContent().encode(), StandardCharsets.UTF_8));
        values.put("send_status", message.getSentStatus().getValue());
        values.put("sender_id", message.getSenderUserId());
        values.put("extra_content", message.getExtra());
        int id = (int) db.insert("RCT_MESSAGE", null, values);
        message.setMessageId(id);
        ContentValues conversation = new ContentValues();
        conversation.put("category_id", message.getConversationType().getValue());
        conversation.put("target_id", message.getTargetId());
        db.insertWithOnConflict("RCT_CONVERSATION", null, conversation, SQLiteDatabase.CONFLICT_IGNORE);
        return id;
    }

    void addPending(int messageId) {
        ContentValues values = new ContentValues();
        values.put("message_id", messageId);
        db.insert("RCT_PENDING", null, values);
    }

    /** The pending messages, oldest first; they are no longer pending. */
    List<Message> takePending() {
        Cursor cursor = db.rawQuery("SELECT message_id FROM RCT_PENDING ORDER BY message_id", null);
        List<Message> messages = new ArrayList<Message>();
        try {
            while (cursor.moveToNext()) {
                Message message = getMessage(cursor.getInt(0));
                if (message != null) {
                    messages.add(message);
                }
            }
        } finally {
            cursor.close();
        }
        db.delete("RCT_PENDING", null, null);
        return messages;
    }

    void updateSentStatus(int messageId, Message.SentStatus status) {
        ContentValues values = new ContentValues();
        values.put("send_status", status.getValue());
        db.update("RCT_MESSAGE", values, "id = ?", new String[]{String.valueOf(messageId)});
    }

    /** The conversation's messages, oldest first. */
    List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        Cursor cursor = db.query("RCT_MESSAGE", null, "category_id = ? AND target_id = ?",
                new String[]{String.valueOf(type.getValue()), targetId}, null, null, "id ASC");
        List<Message> messages = new ArrayList<Message>();
        try {
            while (cursor.moveToNext()) {
                messages.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    /** The listed conversations, the one with the latest message first. */
    List<Conversation> getConversations() {
        Cursor cursor = db.rawQuery("SELECT c.category_id, c.target_id, (SELECT MAX(m.id) FROM RCT_MESSAGE m"
                + " WHERE m.category_id = c.category_id AND m.target_id = c.target_id) AS latest"
                + " FROM RCT_CONVERSATION c ORDER BY latest DESC", null);
        List<Conversation> conversations = new ArrayList<Conversation>();
        try {
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                conversation.setConversationType(Conversation.ConversationType.setValue(cursor.getInt(0)));
                conversation.setTargetId(cursor.getString(1));
                if (!cursor.isNull(2)) {
                    Message latest = getMessage(cursor.getInt(2));
                    conversation.setLatestMessage(latest.getContent());
                    conversation.setSentTime(latest.getSentTime());
                }
                conversation.setUnreadMessageCount(getUnreadCount(conversation.getConversationType(), conversation.getTargetId()));
                conversations.add(conversation);
            }
        } finally {
            cursor.close();
        }
        return conversations;
    }

    private Message getMessage(int messageId) {
        Cursor cursor = db.query("RCT_MESSAGE", null, "id = ?", new String[]{String.valueOf(messageId)},
                null, null, null);
        try {
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private int getUnreadCount(Conversation.ConversationType type, String targetId) {
        return count("SELECT COUNT(*) FROM RCT_MESSAGE WHERE message_direction = 1 AND read_status = 0"
                + " AND category_id = ? AND target_id = ?", String.valueOf(type.getValue()), targetId);
    }

    int getUnreadCount(Conversation.ConversationType type) {
        return count("SELECT COUNT(*) FROM RCT_MESSAGE WHERE message_direction = 1 AND read_status = 0"
                + " AND category_id = ?", String.valueOf(type.getValue()));
    }

    private int count(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Marks the conversation's received messages read; true if any was unread. */
    boolean markRead(Conversation.ConversationType type, String targetId) {
        ContentValues values = new ContentValues();
        values.put("read_status", 1);
        return db.update("RCT_MESSAGE", values, "message_direction = 1 AND read_status = 0 AND category_id = ? AND target_id = ?",
                new String[]{String.valueOf(type.getValue()), targetId}) > 0;
    }

    void clearMessages(Conversation.ConversationType type, String targetId) {
        db.delete("RCT_MESSAGE", "category_id = ? AND target_id = ?",
                new String[]{String.valueOf(type.getValue()), targetId});
    }

    void removeConversation(Conversation.ConversationType type, String targetId) {
        db.delete("RCT_CONVERSATION", "category_id = ? AND target_id = ?",
                new String[]{String.valueOf(type.getValue()), targetId});
    }

    /** Removes every conversation of the type with its messages. */
    void clearConversations(Conversation.ConversationType type) {
        String[] args = new String[]{String.valueOf(type.getValue())};
        db.delete("RCT_MESSAGE", "category_id = ?", args);
        db.delete("RCT_CONVERSATION", "category_id = ?", args);
    }

    void deleteMessage(int messageId) {
        db.delete("RCT_MESSAGE", "id = ?", new String[]{String.valueOf(messageId)});
    }

    private static Message read(Cursor cursor) {
        NativeObject.Message record = new NativeObject.Message();
        record.setMessageId(cursor.getInt(cursor.getColumnIndex("id")));
        record.setConversationType(cursor.getInt(cursor.getColumnIndex("category_id")));
        record.setTargetId(cursor.getString(cursor.getColumnIndex("target_id")));
        record.setMessageDirection(cursor.getInt(cursor.getColumnIndex("message_direction")) != 0);
        record.setSenderUserId(cursor.getString(cursor.getColumnIndex("sender_id")));
        record.setReadStatus(cursor.getInt(cursor.getColumnIndex("read_status")));
        record.setSentStatus(cursor.getInt(cursor.getColumnIndex("send_status")));
        record.setReceivedTime(cursor.getLong(cursor.getColumnIndex("receive_time")));
        record.setSentTime(cursor.getLong(cursor.getColumnIndex("send_time")));
        record.setObjectName(cursor.getString(cursor.getColumnIndex("clazz_name")));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        record.setContent(content == null ? null : content.getBytes(StandardCharsets.UTF_8));
        record.setExtra(cursor.getString(cursor.getColumnIndex("extra_content")));
        return new Message(record);
    }
}
