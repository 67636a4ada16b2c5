/*
 * Keeps one shared instance that caches the user's groups in two forms: a list of GroupCreateInfo,
 * and a map from group id to the Group built from each info. getInstance() returns non-null only
 * after init or getInstance(Context) has run. Bulk changes go through setResult, which rebuilds
 * the map. Single changes go through addGroupCreateInfo or the updateGroupInfoById overloads.
 * Those overloads look the group up in the list, fall back to DatabaseUtil, then update both
 * caches and the group table. All instance methods synchronize on the one instance.
 */
package io.rong.app;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dravevo.db.DatabaseUtil;

import io.rong.app.model.GroupCreateInfo;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory store of the user's IM groups shared by the IM screens: the group infos (result) and,
 * by group id, the Group each one shows in chats (group map). The two are kept in step; updates
 * of one group are also written to the local group table.
 */
public class DemoContext {

    /**
     * Set only by init, and replaced whole if init runs again, which drops both caches.
     */
    private static DemoContext mDemoContext;

    /**
     * Values from setResult, addGroupCreateInfo and saveGroup are built by toGroup. setGroupMap
     * and addInfoGroupMap put the callers' own Group objects in as they are.
     */
    private Map<String, Group> mGroupMap = new HashMap<String, Group>();
    private List<GroupCreateInfo> mResult = new ArrayList<GroupCreateInfo>();

    private DemoContext() {
    }

    /**
     * Starts with an empty store; called once when the app starts.
     */
    public static void init(Context context) {
        // Each call makes a new, empty instance, so a second call discards the cached groups.
        mDemoContext = new DemoContext();
    }

    /**
     * The store, or null before init.
     */
    public static DemoContext getInstance() {
        return mDemoContext;
    }

    /**
     * The store, created first if init has not run in this process.
     */
    public static synchronized DemoContext getInstance(Context context) {
        // The check and init run under the class lock of this synchronized static method, so two
        // concurrent callers of this method create only one instance.
        if (mDemoContext == null) {
            init(context);
        }
        return mDemoContext;
    }

    /**
     * Returns the live map, not a copy, so changes made through it skip the lock and the list.
     */
    public synchronized Map<String, Group> getGroupMap() {
        return mGroupMap;
    }

    /**
     * Replaces only the map and leaves the list as it is, so the two can differ until setResult
     * runs.
     */
    public synchronized void setGroupMap(Map<String, Group> groupMap) {
        mGroupMap = groupMap;
    }

    /**
     * Adds the groups to the group map, replacing those with the same id.
     */
    public synchronized void addInfoGroupMap(Map<String, Group> groupMap) {
        // Ids in the argument overwrite existing entries; the list of infos is not touched.
        mGroupMap.putAll(groupMap);
    }

    public synchronized List<GroupCreateInfo> getResult() {
        return mResult;
    }

    /**
     * Replaces all group infos; the group map is rebuilt from them so the two stay in step.
     */
    public synchronized void setResult(List<GroupCreateInfo> result) {
        // The list is kept by reference, so later changes by the caller show up here. result must
        // not be null, or the loop throws NullPointerException.
        mResult = result;
        Map<String, Group> groupMap = new HashMap<String, Group>();
        // If two infos share an id, the list keeps both. The map then holds the later one's Group,
        // while getOneResult returns the earlier info.
        for (GroupCreateInfo info : result) {
            groupMap.put(info.getId(), toGroup(info));
        }
        // The new map replaces the old one, which drops any Groups added only through
        // addInfoGroupMap.
        mGroupMap = groupMap;
    }

    /**
     * Adds one group info, replacing the one with the same id.
     */
    public synchronized void addGroupCreateInfo(GroupCreateInfo groupCreateInfo) {
        // Example: with infos [a, b] and a new b, index is 1 and the list stays two long. With a
        // new c, index is -1 and c is appended.
        int index = indexOf(groupCreateInfo.getId());
        if (index >= 0) {
            mResult.set(index, groupCreateInfo);
        } else {
            mResult.add(groupCreateInfo);
        }
        // Unlike saveGroup, this writes the map entry whether or not it existed, and it does not
        // write the local table.
        mGroupMap.put(groupCreateInfo.getId(), toGroup(groupCreateInfo));
    }

    /**
     * The group info with this id, or null if the store has none.
     */
    public synchronized GroupCreateInfo getOneResult(String id) {
        int index = indexOf(id);
        return index >= 0 ? mResult.get(index) : null;
    }

    /**
     * Changes one field of a group: type 1 the portrait URL, 2 the name, 3 the member count
     * (value as a number).
     */
    public synchronized void updateGroupInfoById(String id, String value, int type) {
        // A group missing from both the store and the table is ignored without any signal.
        GroupCreateInfo info = findGroup(id);
        if (info == null) {
            return;
        }
        switch (type) {
            case 1:
                info.setPortraitUri(value);
                break;
            case 2:
                info.setName(value);
                break;
            case 3:
                // A value that is not a decimal int throws NumberFormatException before anything
                // is changed or saved.
                info.setNumber(Integer.parseInt(value));
                break;
            default:
                // Unknown types leave the info untouched and skip the write.
                return;
        }
        // When the info came from the table rather than the store, saveGroup changes neither cache
        // and only writes the table.
        saveGroup(id, info);
    }

    /**
     * Sets the group's members (a JSON array of uuids), which also sets its member count.
     */
    public synchronized void updateGroupInfoById(String id, String memberUuids) {
        GroupCreateInfo info = findGroup(id);
        if (info == null) {
            return;
        }
        info.setGourpMembers(memberUuids);
        saveGroup(id, info);
    }

    /**
     * Replaces the stored info of the group with this id by the given one.
     */
    public synchronized void updateGroupInfoById(String id, GroupCreateInfo groupCreateInfo) {
        // There is no lookup first. An id absent from the store only updates the table, and the
        // given info is written even if its own id differs from id.
        saveGroup(id, groupCreateInfo);
    }

    private int indexOf(String id) {
        for (int i = 0; i < mResult.size(); i++) {
            // A linear scan that returns the first match; a null id never matches, so it gives -1.
            if (mResult.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * From the store, else from the local group table.
     */
    private GroupCreateInfo findGroup(String id) {
        GroupCreateInfo info = getOneResult(id);
        // Uses a new DatabaseUtil for each lookup. An info found in the table is returned but not
        // added to the store.
        return info != null ? info : new DatabaseUtil().findGroupById(id);
    }

    /**
     * Puts the info in place of the stored one with this id (in the result and the group map,
     * where present) and writes it to the local group table.
     */
    private void saveGroup(String id, GroupCreateInfo info) {
        // Replaces in place only; an id not yet stored is not added to the list or the map.
        int index = indexOf(id);
        if (index >= 0) {
            mResult.set(index, info);
        }
        if (mGroupMap.containsKey(id)) {
            mGroupMap.put(id, toGroup(info));
        }
        // The table is written even when neither cache held the group.
        new DatabaseUtil().updateGroup(info);
    }

    private static Group toGroup(GroupCreateInfo info) {
        String portrait = info.getPortraitUri();
        // A null or empty portrait gives a Group with a null Uri; any other string is parsed with
        // Uri.parse.
        return new Group(info.getId(), info.getName(), TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait));
    }
}
