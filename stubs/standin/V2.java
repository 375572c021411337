// Stand-in for the company's server: its reader and writer of the app's V2 binary sync format (tables with
// a 14-byte key header, typed columns, nested child tables, EndData with two .NET tick times), written from
// the app's SyncBase reader and writer. All integers are little-endian.
package standin;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;

final class V2
{
	// Type bytes: the ordinals of SyncBase.BinaryDataType.
	static final int START_TABLE = 1, END_TABLE = 2, END_DATA = 3, STRING = 4, INT32 = 5, DATE_TIME = 6, BOOL = 7,
			DECIMAL_NULL = 8, INT32_NULL = 9, BOOL_NULL = 10, DATE_TIME_NULL = 11, DECIMAL16_SCALED = 12, DECIMAL16 = 13,
			DECIMAL32_SCALED = 14, DECIMAL32 = 15, DECIMAL64_SCALED = 16, DECIMAL64 = 17, STRING_NULL = 18, BYTE_ARRAY = 19;
	/** Key columns: OFF_Id, XXX_Id, IdentityId. */
	static final int OFF_ID = 250, XXX_ID = 251, IDENTITY_ID = 252;

	private static final long TICKS_AT_1970 = 621355968000000000L;
	private static final long MILLIS_AT_2000 = 946684800000L;

	/** The top-level tables of one message and the two times of its EndData (null when sent as 0). */
	static final class Message
	{
		final List<Row> rows = new ArrayList<>();
		Date dynamicTime;
		Date fixedTime;
	}

	private V2()
	{
	}

	/** Reads a whole message; throws on unknown type bytes, truncated data or a missing EndData. */
	static Message read(byte[] data)
	{
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		Message message = new Message();
		Deque<Row> open = new ArrayDeque<>();
		while (in.hasRemaining())
		{
			int type = in.get();
			if (type == START_TABLE)
			{
				int start = in.position();
				Row row = new Row(in.get());
				int headerLength = in.get();
				row.identityId = in.getInt();
				row.officeId = in.getInt();
				row.id = in.getInt();
				row.extraData = in.get();
				row.confirmed = in.get() == 1;
				in.position(start + 2 + headerLength);
				(open.isEmpty() ? message.rows : open.peek().children).add(row);
				open.push(row);
			}
			else if (type == END_TABLE)
			{
				in.get();
				open.pop();
			}
			else if (type == END_DATA)
			{
				message.dynamicTime = fromTicks(in.getLong());
				message.fixedTime = fromTicks(in.getLong());
				return message;
			}
			else
			{
				int property = in.get() & 0xFF;
				Object value = readValue(type, in);
				Row row = open.peek();
				if (row == null)
					continue;
				if (property == OFF_ID)
					row.officeId = (Integer) value;
				else if (property == XXX_ID)
					row.id = (Integer) value;
				else if (property == IDENTITY_ID)
					row.identityId = (Integer) value;
				else
					row.columns.put(property, value);
			}
		}
		throw new IllegalArgumentException("V2 data without EndData");
	}

	private static Object readValue(int type, ByteBuffer in)
	{
		switch (type)
		{
			case STRING:
				byte[] text = new byte[in.getShort()];
				in.get(text);
				return new String(text, StandardCharsets.UTF_8);
			case INT32:
				return in.getInt();
			case DATE_TIME:
				int seconds = in.getInt();
				return seconds == Integer.MIN_VALUE ? null : new Date(MILLIS_AT_2000 + seconds * 1000L);
			case BOOL:
				return in.get() == 1;
			case DECIMAL_NULL:
			case INT32_NULL:
			case BOOL_NULL:
			case DATE_TIME_NULL:
			case STRING_NULL:
				return null;
			case DECIMAL16_SCALED:
				int scale16 = in.get();
				return BigDecimal.valueOf(in.getShort(), scale16);
			case DECIMAL16:
				return BigDecimal.valueOf(in.getShort());
			case DECIMAL32_SCALED:
				int scale32 = in.get();
				return BigDecimal.valueOf(in.getInt(), scale32);
			case DECIMAL32:
				return BigDecimal.valueOf(in.getInt());
			case DECIMAL64_SCALED:
				int scale64 = in.get();
				return BigDecimal.valueOf(in.getLong(), scale64);
			case DECIMAL64:
				return BigDecimal.valueOf(in.getLong());
			case BYTE_ARRAY:
				byte[] bytes = new byte[in.getInt()];
				in.get(bytes);
				return bytes;
			default:
				throw new IllegalArgumentException("unknown V2 type byte " + type);
		}
	}

	/** Writes a row with its columns and children. Null and byte[] values are left out (the app reads no byte arrays). */
	static void write(Writer out, Row row)
	{
		out.write(START_TABLE);
		out.write(row.table);
		out.write(14);
		out.writeInt(row.identityId);
		out.writeInt(row.officeId);
		out.writeInt(row.id);
		out.write(row.extraData);
		out.write(row.confirmed ? 1 : 0);
		row.columns.forEach((property, value) -> writeValue(out, property, value));
		for (Row child : row.children)
			write(out, child);
		out.write(END_TABLE);
		out.write(row.table);
	}

	static void writeEndData(Writer out, Date dynamicTime, Date fixedTime)
	{
		out.write(END_DATA);
		out.writeLong(dynamicTime == null ? 0 : TICKS_AT_1970 + dynamicTime.getTime() * 10000);
		out.writeLong(fixedTime == null ? 0 : TICKS_AT_1970 + fixedTime.getTime() * 10000);
	}

	private static void writeValue(Writer out, int property, Object value)
	{
		if (value instanceof String)
		{
			byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
			out.write(STRING);
			out.write(property);
			out.writeShort(text.length);
			out.write(text, 0, text.length);
		}
		else if (value instanceof Integer)
		{
			out.write(INT32);
			out.write(property);
			out.writeInt((Integer) value);
		}
		else if (value instanceof Boolean)
		{
			out.write(BOOL);
			out.write(property);
			out.write((Boolean) value ? 1 : 0);
		}
		else if (value instanceof Date)
		{
			out.write(DATE_TIME);
			out.write(property);
			out.writeInt((int) Math.floorDiv(((Date) value).getTime() - MILLIS_AT_2000, 1000));
		}
		else if (value instanceof BigDecimal)
		{
			// The smallest encoding that holds the unscaled value, as the app writes decimals.
			BigDecimal decimal = (BigDecimal) value;
			if (decimal.scale() < 0)
				decimal = decimal.setScale(0);
			long unscaled = decimal.unscaledValue().longValue();
			int scale = decimal.scale();
			if (unscaled >= Short.MIN_VALUE && unscaled <= Short.MAX_VALUE)
			{
				out.write(scale > 0 ? DECIMAL16_SCALED : DECIMAL16);
				out.write(property);
				if (scale > 0)
					out.write(scale);
				out.writeShort((int) unscaled);
			}
			else if (unscaled >= Integer.MIN_VALUE && unscaled <= Integer.MAX_VALUE)
			{
				out.write(scale > 0 ? DECIMAL32_SCALED : DECIMAL32);
				out.write(property);
				if (scale > 0)
					out.write(scale);
				out.writeInt((int) unscaled);
			}
			else
			{
				out.write(scale > 0 ? DECIMAL64_SCALED : DECIMAL64);
				out.write(property);
				if (scale > 0)
					out.write(scale);
				out.writeLong(unscaled);
			}
		}
	}

	static Date fromTicks(long ticks)
	{
		return ticks == 0 ? null : new Date((ticks - TICKS_AT_1970) / 10000);
	}

	/** A byte stream with little-endian integer writes. */
	static final class Writer extends ByteArrayOutputStream
	{
		void writeShort(int value)
		{
			write(value);
			write(value >> 8);
		}

		void writeInt(int value)
		{
			writeShort(value);
			writeShort(value >> 16);
		}

		void writeLong(long value)
		{
			writeInt((int) value);
			writeInt((int) (value >> 32));
		}
	}
}
