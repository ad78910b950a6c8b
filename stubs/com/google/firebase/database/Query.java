/*
 * Stand-in for Firebase Realtime Database: a location with optional ordering, range and limit,
 * and the listeners attached to it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase mDb;
    final String mPath;
    private String mOrderBy;
    private Object mStartAt;
    private Object mEqualTo;
    private int mLimit = -1;
    private boolean mLimitLast;

    Query(FirebaseDatabase db, String path) {
        mDb = db;
        mPath = path;
    }

    private Query copy() {
        Query query = new Query(mDb, mPath);
        query.mOrderBy = mOrderBy;
        query.mStartAt = mStartAt;
        query.mEqualTo = mEqualTo;
        query.mLimit = mLimit;
        query.mLimitLast = mLimitLast;
        return query;
    }

    /**
     * Calling an orderBy method again just replaces the earlier ordering in this stub, while
     * Firebase throws IllegalArgumentException when a query combines more than one orderBy call.
     */
    public Query orderByChild(String child) {
        Query query = copy();
        query.mOrderBy = Mapper.normalize(child);
        return query;
    }

    public Query orderByKey() {
        Query query = copy();
        query.mOrderBy = "$key";
        return query;
    }

    public Query startAt(double value) {
        Query query = copy();
        query.mStartAt = value;
        return query;
    }

    public Query equalTo(double value) {
        Query query = copy();
        query.mEqualTo = value;
        return query;
    }

    public Query equalTo(String value) {
        Query query = copy();
        query.mEqualTo = value;
        return query;
    }

    /**
     * A zero limit gives an empty result here and a negative one means no limit, while Firebase
     * throws IllegalArgumentException for any limit that is not positive.
     */
    public Query limitToFirst(int limit) {
        Query query = copy();
        query.mLimit = limit;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = limitToFirst(limit);
        query.mLimitLast = true;
        return query;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(key(), Mapper.copy(current()));
        mDb.mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration registration = new Registration(this, listener, null);
        mDb.mRegistrations.add(registration);
        registration.refresh();
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Registration registration = new Registration(this, null, listener);
        mDb.mRegistrations.add(registration);
        registration.refresh();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        remove(listener);
    }

    private void remove(Object listener) {
        for (Registration registration : new ArrayList<>(mDb.mRegistrations)) {
            // A listener is removed only at the location it is attached to, from any query there.
            if ((registration.valueListener == listener || registration.childListener == listener) && registration.query.mPath.equals(mPath)) {
                registration.removed = true;
                mDb.mRegistrations.remove(registration);
            }
        }
    }

    private String key() {
        return mPath.isEmpty() ? null : mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    /** The node at this location, or its children ordered, filtered and limited as asked. */
    Object current() {
        Object node = mDb.get(mPath);
        if (mOrderBy == null && mStartAt == null && mEqualTo == null && mLimit < 0) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        if (node instanceof Map) {
            children.addAll(((Map<String, Object>) node).entrySet());
        }
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> child : children) {
            Object value = orderValue(child);
            if (mStartAt != null && Mapper.compare(value, mStartAt) < 0) {
                continue;
            }
            if (mEqualTo != null && Mapper.compare(value, mEqualTo) != 0) {
                continue;
            }
            kept.add(child);
        }
        Collections.sort(kept, (a, b) -> {
            int order = Mapper.compare(orderValue(a), orderValue(b));
            // Ties are broken by plain string comparison of keys, whereas Firebase puts keys that
            // parse as 32-bit integers first, in numeric order, ahead of other keys.
            return order != 0 ? order : a.getKey().compareTo(b.getKey());
        });
        if (mLimitLast && mLimit >= 0 && kept.size() > mLimit) {
            kept = kept.subList(kept.size() - mLimit, kept.size());
        }
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : kept) {
            if (mLimit >= 0 && result.size() >= mLimit) {
                break;
            }
            result.put(child.getKey(), child.getValue());
        }
        return result;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        if (mOrderBy == null || "$key".equals(mOrderBy)) {
            return child.getKey();
        }
        Object value = child.getValue();
        for (String part : Mapper.segments(mOrderBy)) {
            value = value instanceof Map ? ((Map) value).get(part) : null;
        }
        return value;
    }

    /** A listener and what it last saw, so that only changes are reported. */
    static class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        boolean removed;
        private Object mLast;
        private boolean mFirst = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void refresh() {
            final Object now = Mapper.copy(query.current());
            final Object before = mLast;
            final boolean first = mFirst;
            if (!first && Objects.equals(before, now)) {
                return;
            }
            mLast = now;
            mFirst = false;
            query.mDb.mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!removed) {
                        deliver(before, now);
                    }
                }
            });
        }

        /**
         * Only additions, changes and removals are reported; unlike Firebase, this stub never
         * calls onChildMoved when a child's position in the ordering changes.
         */
        private void deliver(Object before, Object now) {
            if (valueListener != null) {
                valueListener.onDataChange(new DataSnapshot(query.key(), now));
                return;
            }
            Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : Collections.<String, Object>emptyMap();
            Map<String, Object> cur = now instanceof Map ? (Map<String, Object>) now : Collections.<String, Object>emptyMap();
            for (Map.Entry<String, Object> entry : old.entrySet()) {
                if (!cur.containsKey(entry.getKey())) {
                    childListener.onChildRemoved(new DataSnapshot(entry.getKey(), entry.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> entry : cur.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                if (!old.containsKey(entry.getKey())) {
                    childListener.onChildAdded(snapshot, previous);
                } else if (!Objects.equals(old.get(entry.getKey()), entry.getValue())) {
                    childListener.onChildChanged(snapshot, previous);
                }
                previous = entry.getKey();
            }
        }
    }
}
