// Stand-in for the Tencent IM SDK v2 (com.tencent.imsdk.v2, not served here); see V2TIMManager.
package com.tencent.imsdk.v2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK v2 (not served by any registry here): group calls, answered by
 * the stub server's IM relay through V2TIMManager's connection. Needs a logged-in user.
 */
public class V2TIMGroupManager {
    private final V2TIMManager manager;

    V2TIMGroupManager(V2TIMManager manager) {
        this.manager = manager;
    }

    /**
     * Creates the group with the caller as owner and only member (callers pass no initial
     * members); answers the group ID, made up by the relay when info has none.
     */
    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> callback) {
        // memberList is never sent to the relay, so any initial members passed in are dropped. The
        // SDK adds them to the new group.
        JsonObject frame = V2TIMManager.frame("create");
        frame.addProperty("groupID", info.groupID);
        frame.addProperty("groupName", info.groupName);
        frame.addProperty("groupType", info.groupType);
        frame.addProperty("groupAddOpt", info.groupAddOpt);
        manager.request(frame, (code, desc, data) ->
                manager.finish(callback, code, desc, code == 0 ? data.getAsString() : null));
    }

    /** One result a group, in order; result code 10010 for a group that does not exist. */
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        JsonObject frame = V2TIMManager.frame("info");
        JsonArray ids = new JsonArray();
        for (String id : groupIDList) {
            ids.add(id);
        }
        frame.add("groupIDs", ids);
        manager.request(frame, (code, desc, data) -> {
            List<V2TIMGroupInfoResult> results = null;
            if (code == 0) {
                results = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    V2TIMGroupInfo info = new V2TIMGroupInfo();
                    info.groupID = V2TIMManager.str(o, "groupID");
                    info.groupName = V2TIMManager.str(o, "groupName");
                    info.groupType = V2TIMManager.str(o, "groupType");
                    if (o.has("groupAddOpt")) {
                        info.groupAddOpt = o.get("groupAddOpt").getAsInt();
                    }
                    results.add(new V2TIMGroupInfoResult(o.get("resultCode").getAsInt(), info));
                }
            }
            manager.finish(callback, code, desc, results);
        });
    }

    /** Changes the group's name (the owner only); a name left unset stays as it is. */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        JsonObject frame = V2TIMManager.frame("setInfo");
        frame.addProperty("groupID", info.groupID);
        frame.addProperty("groupName", info.groupName);
        manager.request(frame, (code, desc, data) -> manager.finish(callback, code, desc));
    }

    /**
     * Lists the members (members only may ask). filter as in the SDK: 0 all, 1 owner, 2 admins
     * (the relay has none), 4 common members. The relay answers every member in one page, so
     * nextSeq is only 0 here.
     */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        JsonObject frame = V2TIMManager.frame("members");
        frame.addProperty("groupID", groupID);
        frame.addProperty("filter", filter);
        manager.request(frame, (code, desc, data) -> {
            V2TIMGroupMemberInfoResult result = null;
            if (code == 0) {
                List<V2TIMGroupMemberFullInfo> members = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray()) {
                    members.add(new V2TIMGroupMemberFullInfo(e.getAsString()));
                }
                result = new V2TIMGroupMemberInfoResult(members);
            }
            manager.finish(callback, code, desc, result);
        });
    }
}
