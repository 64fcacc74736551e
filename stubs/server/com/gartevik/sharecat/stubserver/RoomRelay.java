// Part of the stub server (stand-in for the app's backend on this machine); see StubServer.
package com.gartevik.sharecat.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stub server (stand-in for ZEGO's room service): the "/room" socket path that the ZEGO Express
 * stand-in logs into. It keeps rooms (members and the streams each publishes), tells the other
 * members of a room when a user joins or leaves and when a stream is added or deleted, and relays
 * the video size a publisher reports. Frames are JSON text, as listed in the stand-in's
 * ZegoExpressEngine. A second login of the same user to a room replaces the first connection,
 * which is sent "kickout".
 */
public class RoomRelay implements SocketRoute {
    // The SDK's code for a stream id already published in the room.
    private static final int ERROR_STREAM_EXISTS = 1003028;

    private static class Member {
        final WebSocket socket;
        final String roomID, userID, userName;
        /** Stream id to {width, height}; 0 x 0 is audio only. */
        final Map<String, int[]> streams = new LinkedHashMap<>();

        Member(WebSocket socket, String roomID, String userID, String userName) {
            this.socket = socket;
            this.roomID = roomID;
            this.userID = userID;
            this.userName = userName;
        }
    }

    private final Map<String, List<Member>> rooms = new HashMap<>();
    private final Map<WebSocket, Member> members = new HashMap<>();

    @Override
    public void onOpen(WebSocket socket, String path) {
        // A connection joins a room only with its login frame.
    }

    @Override
    public synchronized void onMessage(WebSocket socket, String message) {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            System.err.println("room: bad frame " + message);
            return;
        }
        String type = StubServer.text(msg, "type");
        if ("login".equals(type)) {
            login(socket, StubServer.text(msg, "roomID"), StubServer.text(msg, "userID"), StubServer.text(msg, "userName"));
            return;
        }
        Member member = members.get(socket);
        String streamID = StubServer.text(msg, "streamID");
        if (member == null || type == null || (!"logout".equals(type) && streamID == null)) {
            return;
        }
        switch (type) {
            case "logout":
                leave(member);
                break;
            case "publish":
                publish(member, streamID, number(msg, "width"), number(msg, "height"));
                break;
            case "unpublish":
                if (member.streams.remove(streamID) != null) {
                    broadcast(member, streamFrame("DELETE", member, streamID, new int[]{0, 0}));
                }
                break;
            case "size": {
                int[] size = member.streams.get(streamID);
                if (size != null) {
                    size[0] = number(msg, "width");
                    size[1] = number(msg, "height");
                    JsonObject frame = frame("size");
                    frame.addProperty("streamID", streamID);
                    frame.addProperty("width", size[0]);
                    frame.addProperty("height", size[1]);
                    broadcast(member, frame);
                }
                break;
            }
            default:
                System.err.println("room: unknown frame " + message);
        }
    }

    @Override
    public synchronized void onClose(WebSocket socket) {
        Member member = members.get(socket);
        if (member != null) {
            leave(member);
        }
    }

    private void login(WebSocket socket, String roomID, String userID, String userName) {
        if (roomID == null || userID == null) {
            return;
        }
        Member old = members.get(socket);
        if (old != null) {
            leave(old);
        }
        List<Member> room = rooms.computeIfAbsent(roomID, k -> new ArrayList<>());
        boolean replaced = false;
        for (Member other : new ArrayList<>(room)) {
            if (other.userID.equals(userID)) {
                // The same user again: the old connection is put out without a user DELETE.
                dropStreams(other);
                room.remove(other);
                members.remove(other.socket);
                send(other.socket, frame("kickout"));
                replaced = true;
            }
        }
        JsonObject joined = frame("joined");
        joined.addProperty("roomID", roomID);
        JsonArray users = new JsonArray();
        JsonArray streams = new JsonArray();
        for (Member other : room) {
            users.add(user(other));
            for (Map.Entry<String, int[]> e : other.streams.entrySet()) {
                streams.add(stream(other, e.getKey(), e.getValue()));
            }
        }
        joined.add("users", users);
        joined.add("streams", streams);
        Member member = new Member(socket, roomID, userID, userName != null ? userName : userID);
        room.add(member);
        members.put(socket, member);
        send(socket, joined);
        if (!replaced) {
            JsonObject frame = frame("user");
            frame.addProperty("update", "ADD");
            JsonArray list = new JsonArray();
            list.add(user(member));
            frame.add("users", list);
            broadcast(member, frame);
        }
    }

    private void publish(Member member, String streamID, int width, int height) {
        JsonObject ack = frame("published");
        ack.addProperty("streamID", streamID);
        for (Member other : rooms.get(member.roomID)) {
            if (other != member && other.streams.containsKey(streamID)) {
                ack.addProperty("errorCode", ERROR_STREAM_EXISTS);
                send(member.socket, ack);
                return;
            }
        }
        boolean isNew = !member.streams.containsKey(streamID);
        int[] size = new int[]{width, height};
        member.streams.put(streamID, size);
        ack.addProperty("errorCode", 0);
        send(member.socket, ack);
        if (isNew) {
            broadcast(member, streamFrame("ADD", member, streamID, size));
        }
    }

    private void leave(Member member) {
        List<Member> room = rooms.get(member.roomID);
        members.remove(member.socket);
        if (room == null || !room.remove(member)) {
            return;
        }
        dropStreams(member);
        JsonObject frame = frame("user");
        frame.addProperty("update", "DELETE");
        JsonArray list = new JsonArray();
        list.add(user(member));
        frame.add("users", list);
        broadcast(member, frame);
        if (room.isEmpty()) {
            rooms.remove(member.roomID);
        }
    }

    private void dropStreams(Member member) {
        if (member.streams.isEmpty()) {
            return;
        }
        JsonObject frame = frame("stream");
        frame.addProperty("update", "DELETE");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, int[]> e : member.streams.entrySet()) {
            list.add(stream(member, e.getKey(), e.getValue()));
        }
        frame.add("streams", list);
        member.streams.clear();
        broadcast(member, frame);
    }

    /** Sends to every other member of the sender's room. */
    private void broadcast(Member sender, JsonObject frame) {
        List<Member> room = rooms.get(sender.roomID);
        if (room == null) {
            return;
        }
        for (Member other : room) {
            if (other != sender) {
                send(other.socket, frame);
            }
        }
    }

    private static void send(WebSocket socket, JsonObject frame) {
        if (socket.isOpen()) {
            socket.send(frame.toString());
        }
    }

    private static JsonObject streamFrame(String update, Member member, String streamID, int[] size) {
        JsonObject frame = frame("stream");
        frame.addProperty("update", update);
        JsonArray list = new JsonArray();
        list.add(stream(member, streamID, size));
        frame.add("streams", list);
        return frame;
    }

    private static JsonObject stream(Member member, String streamID, int[] size) {
        JsonObject s = user(member);
        s.addProperty("streamID", streamID);
        s.addProperty("width", size[0]);
        s.addProperty("height", size[1]);
        return s;
    }

    private static JsonObject user(Member member) {
        JsonObject u = new JsonObject();
        u.addProperty("userID", member.userID);
        u.addProperty("userName", member.userName);
        return u;
    }

    private static JsonObject frame(String type) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        return frame;
    }

    private static int number(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }
}
