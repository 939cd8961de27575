/*
 * Fields sit in a Hashtable keyed by Integer index, so putting an index again replaces both its
 * value and its type. toBytes and the byte[] constructor share one layout: a field count, then for
 * each field its index, a type tag byte (0 String, 1 boolean, 2 int, 3 long) and the value in
 * DataOutputStream form. Keys are written in the Hashtable's own order, and the reader does not
 * depend on that order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A record of numbered fields that turns into bytes for a RecordStore and back. Each field keeps
 * the type it was put with; writeInt and readInt are the int pair under other names.
 */
final class RecordData
{
    private Hashtable fields = new Hashtable();

    public RecordData()
    {
    }

    public RecordData(byte[] data) throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int count = in.readInt();
        for (int i = 0; i < count; i++)
        {
            Integer index = new Integer(in.readInt());
            // Any tag other than 0, 1 or 2 is read as a long. Bytes that end early make the
            // DataInputStream throw EOFException.
            switch (in.readByte())
            {
                case 0:  fields.put(index, in.readUTF()); break;
                case 1:  fields.put(index, new Boolean(in.readBoolean())); break;
                case 2:  fields.put(index, new Integer(in.readInt())); break;
                default: fields.put(index, new Long(in.readLong()));
            }
        }
    }

    public final void putString(int index, String value)
    {
        // Hashtable takes no null value, so a null string throws NullPointerException.
        fields.put(new Integer(index), value);
    }

    public final void putBoolean(int index, boolean value)
    {
        fields.put(new Integer(index), new Boolean(value));
    }

    public final void putInt(int index, int value)
    {
        fields.put(new Integer(index), new Integer(value));
    }

    public final void putLong(int index, long value)
    {
        fields.put(new Integer(index), new Long(value));
    }

    public final void writeInt(int index, int value)
    {
        putInt(index, value);
    }

    public final String getString(int index)
    {
        return (String) fields.get(new Integer(index));
    }

    public final boolean getBoolean(int index)
    {
        return ((Boolean) fields.get(new Integer(index))).booleanValue();
    }

    public final int getInt(int index)
    {
        // A missing index makes the cast give null, and intValue then throws NullPointerException.
        // A field put with another type throws ClassCastException. getBoolean and getLong behave
        // the same way, while getString returns null for a missing index.
        return ((Integer) fields.get(new Integer(index))).intValue();
    }

    public final long getLong(int index)
    {
        return ((Long) fields.get(new Integer(index))).longValue();
    }

    public final int readInt(int index)
    {
        return getInt(index);
    }

    public final byte[] toBytes() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(fields.size());
        for (Enumeration keys = fields.keys(); keys.hasMoreElements();)
        {
            Integer index = (Integer) keys.nextElement();
            Object value = fields.get(index);
            out.writeInt(index.intValue());
            if (value instanceof String)
            {
                out.writeByte(0);
                out.writeUTF((String) value);
            }
            else if (value instanceof Boolean)
            {
                out.writeByte(1);
                out.writeBoolean(((Boolean) value).booleanValue());
            }
            else if (value instanceof Integer)
            {
                out.writeByte(2);
                out.writeInt(((Integer) value).intValue());
            }
            else
            {
                // Only a Long reaches this branch, because the put methods store nothing else.
                out.writeByte(3);
                out.writeLong(((Long) value).longValue());
            }
        }
        // Closing flushes the DataOutputStream before the bytes are taken.
        out.close();
        return bytes.toByteArray();
    }
}
