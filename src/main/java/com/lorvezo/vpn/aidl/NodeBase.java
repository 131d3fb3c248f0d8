/*
 * A Parcelable carrier for one server node, so that nodes can pass through the aidl interfaces.
 * The constructor must read the fields in exactly the order that writeToParcel writes them.
 */
package com.lorvezo.vpn.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvezo.vpn.rmi.resp.ServiceListResp;

/**
 * A server node: its name, region code, measured delay (ms), load (%) and group.
 */
public class NodeBase implements Parcelable {
    public String name;
    public String code;
    /**
     * -1 means the delay has not been measured yet.
     */
    public long delay = -1;
    public int load;
    public ServiceListResp.ServerType type;

    public NodeBase() {
    }

    protected NodeBase(Parcel in) {
        name = in.readString();
        code = in.readString();
        delay = in.readLong();
        load = in.readInt();
        // -1 marks a null type; any other value is an enum ordinal, so the writer and the reader
        // must share the same ServerType order.
        int t = in.readInt();
        type = t < 0 ? null : ServiceListResp.ServerType.values()[t];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeLong(delay);
        dest.writeInt(load);
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NodeBase> CREATOR = new Creator<NodeBase>() {
        @Override
        public NodeBase createFromParcel(Parcel in) {
            return new NodeBase(in);
        }

        @Override
        public NodeBase[] newArray(int size) {
            return new NodeBase[size];
        }
    };
}
