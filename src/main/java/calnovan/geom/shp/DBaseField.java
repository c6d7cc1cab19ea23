/*
 * Describes one column of a dBASE table and converts it to and from the 32-byte field descriptor
 * in a header: 11 name bytes, a type letter, 4 skipped bytes, the length, the decimal count and 14
 * reserved bytes. read and write consume or produce exactly those 32 bytes at the buffer's current
 * position, so a header can lay descriptors back to back. Equality and hashing ignore the case of
 * the name.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;

public class DBaseField {
	
	/**
	 * Upper bounds on field length for each type letter; nothing in this class checks lengths
	 * against them.
	 */
	public final static int C_TYPE_MAX_LENGTH = 254;
	public final static int D_TYPE_MAX_LENGTH = 8;
	public final static int F_TYPE_MAX_LENGTH = 20;
	public final static int N_TYPE_MAX_LENGTH = 18;
	public final static int L_TYPE_MAX_LENGTH = 1;
	
	public final static char C_TYPE = 'C';
	public final static char D_TYPE = 'D';
	public final static char F_TYPE = 'F';
	public final static char N_TYPE = 'N'; 
	public final static char L_TYPE = 'L';  
	
	private String name = "";
	private char type = '\0';
	private int length = 0;
	private int decimalCount = 0;
	/**
	 * Stands for the 14 reserved descriptor bytes; read and write keep them all zero.
	 */
	private byte[] reserved = new byte[14];
	
	public DBaseField() {
	}

	public DBaseField(String name, char type, int length, int decCount) {
		
		// The type letter is stored upper-cased so it matches the type constants that records are
		// converted by.
		char typeUpper = Character.toUpperCase(type);
		this.name = name;
		this.type = typeUpper;
		this.length = length;
		this.decimalCount = decCount;
		
		for(int i=0; i<reserved.length; i++){
			reserved[i] = 0;
		}			
	}
	
	public void read(ByteBuffer buffer) {
		byte[] nameBuf = new byte[11];
		buffer.get(nameBuf);
		// Decodes with the platform charset and trims, which drops trailing NUL padding as well as
		// spaces.
		name = new String(nameBuf).trim();
		// Field명의 마침표는 밑줄로 바꾼다
		name = name.replace('.', '_');

		// 허용되지 않는 문자가 처음 나오는 곳에서 이름을 자른다
		char c;
		// idx counts the allowed characters before the first disallowed one. For example, "AB$C"
		// gives idx 2 and the name "AB", and "A$B" gives idx 1 and the name "A".
		int idx = 0;
		for (int i=0; i < name.toCharArray().length; i++) {
			c = name.charAt(i);
			if(('0'<=c && c<='9') 
					|| ('A' <= c && c <='Z') 
					|| ('a' <= c && c <='z')
					|| ('\uAC00' <= c && c <= '\uD7A3')   // 한글유니코드범위
					|| ('\u3131' <= c && c <= '\u318E')
					|| c == '_'
					|| c == '-'
			  )
				idx = i + 1;
			else
				break;
		}
		// When idx stays 0, because the first character is disallowed, the name is kept unchanged
		// rather than left empty.
		if (idx > 0)
			name = name.substring(0, idx);

		type = (char) buffer.get();
		buffer.position(buffer.position() + 4);
		// The length byte is unsigned on disk: a stored 200 arrives as -56 and becomes 200 here.
		byte len = buffer.get();
		length = (len < 0) ? len + 256 : len;
		decimalCount = buffer.get();
		// Skips the 14 reserved bytes, completing the 32-byte descriptor.
		buffer.position(buffer.position() + reserved.length);
		for (int i = 0; i < reserved.length; i++) {
			reserved[i] = 0;
		}
	}	
	
	public void write(ByteBuffer buffer) {
		int nameLen = 0;
		// The name is measured in encoded bytes, not characters; a shorter name is zero-padded to
		// 11 bytes and a longer one is cut at 11, so the descriptor stays 32 bytes.
		if ((nameLen = name.getBytes().length) <= 11) {
			buffer.put(name.getBytes());
			for (int i = 0; i < 11 - nameLen; i++)
				buffer.put((byte) 0);
		} else {
			buffer.put(name.getBytes(), 0, 11);
		}
		buffer.put((byte) type);
		for (int i = 0; i < 4; i++)
			buffer.put((byte) 0);
		// Narrowing to a byte keeps lengths up to 255 readable: 200 is written as -56 and read
		// back as 200.
		buffer.put((byte) length);
		buffer.put((byte) decimalCount);
		for (int i = 0; i < 14; i++)
			buffer.put((byte) 0);
	}	
	
	public char getType() {
		return type;
	}	
	
	public String getName() {
		return name;
	}	
	
	public int getLength() {
		return length;
	}	
	
	public int getDecimalCount() {
		return decimalCount;
	}	
	
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + decimalCount;
		result = PRIME * result + length;
		// Folds case as equalsIgnoreCase does, so names equal but for case hash alike.
		result = PRIME * result + ((name == null) ? 0 : name.codePoints().map(c -> Character.toLowerCase(Character.toUpperCase(c))).reduce(0, (h, c) -> PRIME * h + c));
		result = PRIME * result + type;
		return result;
	}
	
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} 
		if (obj == null){ 
			return false;	
		}
		
		// Requires the exact same class, so a subclass instance never equals a plain DBaseField.
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		final DBaseField other = (DBaseField) obj;

		if (this.decimalCount != other.decimalCount) {
			return false;
		}
		
		if (this.length != other.length) {
			return false;
		}
		
		// A null name only equals another null name.
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else {
			if (!this.name.equalsIgnoreCase(other.name)) {
				return false;
			}
		}
		
		if (this.type != other.type) {
			return false;
		}
		return true;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(" Field[ name=").append(this.name);
		sb.append(" ,type=").append(this.type);
		sb.append(" ,length=").append(this.length);
		sb.append(" ,decimalCount=").append(this.decimalCount);
		sb.append(" ] ");
		return sb.toString();		
	}	
	
}
