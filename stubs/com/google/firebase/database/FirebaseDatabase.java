/*
 * Stand-in for Firebase Realtime Database (not served by the registries here). One in-memory
 * JSON-like tree per process, seeded from firebase-database.json in stubs/. Writes notify the
 * listeners whose location they touch; callbacks arrive on the main thread, as Firebase's do.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase sInstance;

    TreeMap<String, Object> mRoot = new TreeMap<>();
    final List<Query.Registration> mRegistrations = new ArrayList<>();
    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private long mPushCount = (long) (Math.random() * 1000000L);

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
            sInstance.load();
        }
        return sInstance;
    }

    private void load() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-database.json")) {
            if (in != null) {
                String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                mRoot = (TreeMap<String, Object>) fromJson(new JSONObject(json));
            }
        } catch (Exception e) {
            throw new DatabaseException("Unable to read the starting data: " + e);
        }
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                map.put(String.valueOf(i), fromJson(((JSONArray) json).get(i)));
            }
            return map;
        } else if (json instanceof Integer) {
            return ((Integer) json).longValue();
        }
        return json;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Mapper.normalize(path));
    }

    /** Keys made later sort after keys made earlier: 8 characters of time, then a counter. */
    synchronized String pushKey() {
        char[] key = new char[20];
        long time = System.currentTimeMillis();
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        // The last 12 characters count up from a random start, while Firebase fills them at random
        // and increments them only for keys made within the same millisecond; either way keys from
        // one process keep their creation order.
        long count = ++mPushCount;
        for (int i = 19; i >= 8; i--) {
            key[i] = PUSH_CHARS.charAt((int) (count % 64));
            count /= 64;
        }
        return new String(key);
    }

    Object get(String path) {
        Object node = mRoot;
        for (String part : Mapper.segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map) node).get(part);
        }
        return node;
    }

    void write(String path, Object value) {
        List<String> parts = Mapper.segments(path);
        if (parts.isEmpty()) {
            // A value that is not a map, written at the root, empties the tree here; Firebase
            // would store that value as the root.
            mRoot = value instanceof TreeMap ? (TreeMap<String, Object>) value : new TreeMap<String, Object>();
            return;
        }
        List<TreeMap<String, Object>> trail = new ArrayList<>();
        TreeMap<String, Object> node = mRoot;
        for (int i = 0; i < parts.size() - 1; i++) {
            trail.add(node);
            Object next = node.get(parts.get(i));
            if (!(next instanceof TreeMap)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                node.put(parts.get(i), next);
            }
            node = (TreeMap<String, Object>) next;
        }
        String last = parts.get(parts.size() - 1);
        if (value == null) {
            node.remove(last);
            // Firebase keeps no empty nodes: drop the parents that the removal emptied.
            for (int i = trail.size() - 1; i >= 0 && node.isEmpty(); i--) {
                trail.get(i).remove(parts.get(i));
                node = trail.get(i);
            }
        } else {
            node.put(last, value);
        }
    }

    /** Tells every listener whose location overlaps the written path what changed. */
    void notifyChanged(String path) {
        for (Query.Registration registration : new ArrayList<>(mRegistrations)) {
            if (Mapper.overlaps(registration.query.mPath, path)) {
                registration.refresh();
            }
        }
    }
}
