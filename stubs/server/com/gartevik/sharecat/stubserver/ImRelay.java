// Part of the stub server (stand-in for the app's backend on this machine); see StubServer.
package com.gartevik.sharecat.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stub server (stand-in for the app's backend on this machine): the IM relay for the Tencent IM
 * SDK v2 stand-in (com.tencent.imsdk.v2), on the socket path /im. It keeps who is logged in on
 * which connection and the groups (owner, name, members), answers each request frame
 * {"op", "seq", ...} with {"op":"reply", "seq", "code", "desc", "data"} (code 0 or the SDK's error
 * code) and pushes to the users' connections: recvC2C {msgID, from, text}, recvGroup {msgID,
 * groupID, from, text}, memberEnter {groupID, members}, memberLeave {groupID, member}, dismissed
 * {groupID, opUser} and kicked (the same user logged in elsewhere). One-to-one messages to a user
 * who has logged in before but is offline wait for that user's next login.
 */
public class ImRelay implements SocketRoute {
    private static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    private static final int ERR_INVALID_PARAMETERS = 6017;
    private static final int ERR_INVALID_USER_ID = 7003;
    private static final int ERR_NO_PERMISSION = 10007;
    private static final int ERR_OWNER_CANNOT_QUIT = 10009;
    private static final int ERR_GROUP_NOT_FOUND = 10010;
    private static final int ERR_ALREADY_MEMBER = 10013;
    private static final int ERR_GROUP_ID_IN_USE = 10021;
    private static final int ERR_GROUP_ID_IN_USE_BY_YOU = 10025;
    private static final int ERR_INVALID_RECEIVER = 20003;

    private static class Group {
        String id;
        String name;
        String type;
        int addOpt;
        String owner;
        final Set<String> members = new LinkedHashSet<>();
    }

    /** Connection -> logged-in user, and user -> its one connection. */
    private final Map<WebSocket, String> users = new HashMap<>();
    private final Map<String, WebSocket> online = new HashMap<>();
    /** Every user who has logged in, with the one-to-one messages waiting for them. */
    private final Map<String, List<JsonObject>> waiting = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private int groupSeq;

    public ImRelay() {
    }

    @Override
    public void onOpen(WebSocket socket, String path) {
        // Nothing to keep yet: a connection is nobody until its login frame names the user.
    }

    @Override
    public synchronized void onClose(WebSocket socket) {
        String user = users.remove(socket);
        if (user != null && online.get(user) == socket) {
            online.remove(user);
        }
    }

    @Override
    public synchronized void onMessage(WebSocket socket, String message) {
        JsonObject frame;
        try {
            frame = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            System.out.println("ImRelay: bad frame " + message);
            return;
        }
        long seq = frame.has("seq") ? frame.get("seq").getAsLong() : 0;
        String op = StubServer.text(frame, "op");
        if ("login".equals(op)) {
            login(socket, seq, StubServer.text(frame, "userID"));
            return;
        }
        String user = users.get(socket);
        if (user == null) {
            reply(socket, seq, ERR_SDK_NOT_LOGGED_IN, "not logged in to IM", null);
            return;
        }
        String groupID = StubServer.text(frame, "groupID");
        Group group = groupID == null ? null : groups.get(groupID);
        switch (op == null ? "" : op) {
            case "logout":
                onClose(socket);
                reply(socket, seq, 0, "", null);
                break;
            case "c2c":
                sendC2C(socket, seq, user, frame);
                break;
            case "group":
                sendGroup(socket, seq, user, group, frame);
                break;
            case "create":
                create(socket, seq, user, frame);
                break;
            case "info":
                info(socket, seq, frame);
                break;
            case "join":
                join(socket, seq, user, group);
                break;
            case "quit":
                quit(socket, seq, user, group);
                break;
            case "dismiss":
                dismiss(socket, seq, user, group);
                break;
            case "members":
                members(socket, seq, user, group, frame.has("filter") ? frame.get("filter").getAsInt() : 0);
                break;
            case "setInfo":
                setInfo(socket, seq, user, group, StubServer.text(frame, "groupName"));
                break;
            default:
                reply(socket, seq, ERR_INVALID_PARAMETERS, "unknown op " + op, null);
        }
    }

    private void login(WebSocket socket, long seq, String user) {
        if (user == null || user.isEmpty()) {
            reply(socket, seq, ERR_INVALID_USER_ID, "userID is empty", null);
            return;
        }
        WebSocket old = online.get(user);
        if (old != null && old != socket) {
            users.remove(old);
            send(old, event("kicked"));
        }
        String previous = users.put(socket, user);
        if (previous != null && !previous.equals(user) && online.get(previous) == socket) {
            online.remove(previous);
        }
        online.put(user, socket);
        List<JsonObject> messages = waiting.computeIfAbsent(user, k -> new ArrayList<>());
        System.out.println("ImRelay: login " + user);
        reply(socket, seq, 0, "", null);
        for (JsonObject m : messages) {
            send(socket, m);
        }
        messages.clear();
    }

    private void sendC2C(WebSocket socket, long seq, String user, JsonObject frame) {
        String to = StubServer.text(frame, "to");
        if (to == null || to.isEmpty()) {
            reply(socket, seq, ERR_INVALID_PARAMETERS, "userID is empty", null);
            return;
        }
        if (!waiting.containsKey(to)) {
            reply(socket, seq, ERR_INVALID_RECEIVER, "receiver " + to + " does not exist", null);
            return;
        }
        JsonObject message = event("recvC2C");
        message.addProperty("msgID", StubServer.text(frame, "msgID"));
        message.addProperty("from", user);
        message.addProperty("text", StubServer.text(frame, "text"));
        WebSocket target = online.get(to);
        if (target != null) {
            send(target, message);
        } else {
            waiting.get(to).add(message);
        }
        reply(socket, seq, 0, "", null);
    }

    /** Whether the group exists and has the user; if not, the request is answered with the error. */
    private boolean isMember(WebSocket socket, long seq, String user, Group group) {
        if (group == null) {
            reply(socket, seq, ERR_GROUP_NOT_FOUND, "group does not exist", null);
            return false;
        }
        if (!group.members.contains(user)) {
            reply(socket, seq, ERR_NO_PERMISSION, "not a member of group " + group.id, null);
            return false;
        }
        return true;
    }

    private void sendGroup(WebSocket socket, long seq, String user, Group group, JsonObject frame) {
        if (!isMember(socket, seq, user, group)) {
            return;
        }
        JsonObject message = event("recvGroup");
        message.addProperty("msgID", StubServer.text(frame, "msgID"));
        message.addProperty("groupID", group.id);
        message.addProperty("from", user);
        message.addProperty("text", StubServer.text(frame, "text"));
        reply(socket, seq, 0, "", null);
        toMembers(group, user, message);
    }

    private void create(WebSocket socket, long seq, String user, JsonObject frame) {
        String name = StubServer.text(frame, "groupName");
        if (name == null || name.isEmpty()) {
            reply(socket, seq, ERR_INVALID_PARAMETERS, "groupName is empty", null);
            return;
        }
        String id = StubServer.text(frame, "groupID");
        if (id == null || id.isEmpty()) {
            do {
                id = "@TGS#" + (++groupSeq);
            } while (groups.containsKey(id));
        } else if (groups.containsKey(id)) {
            if (user.equals(groups.get(id).owner)) {
                reply(socket, seq, ERR_GROUP_ID_IN_USE_BY_YOU, "group ID in use, by you as owner", null);
            } else {
                reply(socket, seq, ERR_GROUP_ID_IN_USE, "group ID in use", null);
            }
            return;
        }
        Group group = new Group();
        group.id = id;
        group.name = name;
        group.type = StubServer.text(frame, "groupType");
        group.addOpt = frame.has("groupAddOpt") ? frame.get("groupAddOpt").getAsInt() : 2;
        group.owner = user;
        group.members.add(user);
        groups.put(id, group);
        System.out.println("ImRelay: " + user + " created group " + id);
        reply(socket, seq, 0, "", new JsonPrimitive(id));
    }

    private void info(WebSocket socket, long seq, JsonObject frame) {
        JsonArray results = new JsonArray();
        for (JsonElement e : frame.getAsJsonArray("groupIDs")) {
            Group group = groups.get(e.getAsString());
            JsonObject result = new JsonObject();
            result.addProperty("groupID", e.getAsString());
            if (group == null) {
                result.addProperty("resultCode", ERR_GROUP_NOT_FOUND);
            } else {
                result.addProperty("resultCode", 0);
                result.addProperty("groupName", group.name);
                result.addProperty("groupType", group.type);
                result.addProperty("groupAddOpt", group.addOpt);
            }
            results.add(result);
        }
        reply(socket, seq, 0, "", results);
    }

    private void join(WebSocket socket, long seq, String user, Group group) {
        if (group == null) {
            reply(socket, seq, ERR_GROUP_NOT_FOUND, "group does not exist", null);
            return;
        }
        if (group.members.contains(user)) {
            reply(socket, seq, ERR_ALREADY_MEMBER, "already a member of group " + group.id, null);
            return;
        }
        // Only 0 (V2TIM_GROUP_ADD_FORBID) is refused here, so 1 (V2TIM_GROUP_ADD_AUTH) admits the
        // user at once as 2 (V2TIM_GROUP_ADD_ANY) does. In the Tencent IM service, 1 makes a join
        // request wait for approval by the owner or an admin.
        if (group.addOpt == 0) {
            reply(socket, seq, ERR_NO_PERMISSION, "group " + group.id + " admits no one", null);
            return;
        }
        group.members.add(user);
        reply(socket, seq, 0, "", null);
        JsonObject event = event("memberEnter");
        event.addProperty("groupID", group.id);
        JsonArray members = new JsonArray();
        members.add(user);
        event.add("members", members);
        // Every member hears of the entry, the new one too.
        toMembers(group, null, event);
    }

    private void quit(WebSocket socket, long seq, String user, Group group) {
        if (!isMember(socket, seq, user, group)) {
            return;
        }
        if (user.equals(group.owner)) {
            reply(socket, seq, ERR_OWNER_CANNOT_QUIT, "the owner cannot quit; dismiss the group", null);
            return;
        }
        group.members.remove(user);
        reply(socket, seq, 0, "", null);
        JsonObject event = event("memberLeave");
        event.addProperty("groupID", group.id);
        event.addProperty("member", user);
        toMembers(group, null, event);
    }

    private void dismiss(WebSocket socket, long seq, String user, Group group) {
        if (group == null) {
            reply(socket, seq, ERR_GROUP_NOT_FOUND, "group does not exist", null);
            return;
        }
        if (!user.equals(group.owner)) {
            reply(socket, seq, ERR_NO_PERMISSION, "only the owner dismisses group " + group.id, null);
            return;
        }
        groups.remove(group.id);
        System.out.println("ImRelay: " + user + " dismissed group " + group.id);
        reply(socket, seq, 0, "", null);
        JsonObject event = event("dismissed");
        event.addProperty("groupID", group.id);
        event.addProperty("opUser", user);
        toMembers(group, user, event);
    }

    private void members(WebSocket socket, long seq, String user, Group group, int filter) {
        if (!isMember(socket, seq, user, group)) {
            return;
        }
        JsonArray list = new JsonArray();
        for (String member : group.members) {
            boolean owner = member.equals(group.owner);
            // filter 0 is everyone; bit 1 the owner, bit 4 common members (no admins here).
            if (filter == 0 || (owner && (filter & 1) != 0) || (!owner && (filter & 4) != 0)) {
                list.add(member);
            }
        }
        reply(socket, seq, 0, "", list);
    }

    private void setInfo(WebSocket socket, long seq, String user, Group group, String name) {
        if (group == null) {
            reply(socket, seq, ERR_GROUP_NOT_FOUND, "group does not exist", null);
            return;
        }
        if (!user.equals(group.owner)) {
            reply(socket, seq, ERR_NO_PERMISSION, "only the owner changes group " + group.id, null);
            return;
        }
        if (name != null) {
            group.name = name;
        }
        reply(socket, seq, 0, "", null);
    }

    /** Sends to every member's open connection except the one named by except (may be null). */
    private void toMembers(Group group, String except, JsonObject event) {
        for (String member : group.members) {
            WebSocket target = online.get(member);
            if (target != null && !member.equals(except)) {
                send(target, event);
            }
        }
    }

    private static JsonObject event(String op) {
        JsonObject event = new JsonObject();
        event.addProperty("op", op);
        return event;
    }

    private void reply(WebSocket socket, long seq, int code, String desc, JsonElement data) {
        JsonObject reply = event("reply");
        reply.addProperty("seq", seq);
        reply.addProperty("code", code);
        reply.addProperty("desc", desc);
        if (data != null) {
            reply.add("data", data);
        }
        send(socket, reply);
    }

    private static void send(WebSocket socket, JsonObject frame) {
        if (socket.isOpen()) {
            socket.send(frame.toString());
        }
    }
}
