/*
 * Holds a login and password as strings that are never null, and turns them into a byte layout
 * with a length prefix and back. serialize and deserialize follow the layout described below.
 */
package com.renletix.common;

public class Credentials implements BinSerializable {

	protected String _login = "";
	protected String _password = "";

	public Credentials() {
	}

	public Credentials(String login, String password) {
		// Null becomes an empty string, and the setters ignore null, so the getters never return
		// null.
		_login = (login == null) ? "" : login;
		_password = (password == null) ? "" : password;
	}

	public String getLogin() {
		return _login;
	}

	public String getPassword() {
		return _password;
	}

	public void setLogin(String value) {
		if (value != null) {
			_login = value;
		}
	}

	public void setPassword(String value) {
		if (value != null) {
			_password = value;
		}
	}

	@Override
	public String toString() {
		return _login + ":" + _password;
	}

	// Message structure:
	// 0: login length N
	// 1~N: login (UTF-8)
	// N+1: password length
	// N+2~: password (UTF-8)

	@Override
	public int getMinSerializedLength() {
		return 2;
	}

	@Override
	public byte[] serialize() {
		try {
			// Size is the UTF-8 bytes of both strings plus two length bytes. For "ab" and "xyz" it
			// gives seven bytes: 2, a, b, 3, x, y, z.
			byte[] buffer = new byte[(_login + _password).getBytes("UTF-8").length + 2];
			int pos = 0;
			buffer[pos] = (byte) _login.getBytes("UTF-8").length;
			pos++;
			byte[] data = _login.getBytes("UTF-8");
			System.arraycopy(data, 0, buffer, pos, data.length);
			pos += data.length;
			buffer[pos] = (byte) _password.getBytes("UTF-8").length;
			pos++;
			data = _password.getBytes("UTF-8");
			System.arraycopy(data, 0, buffer, pos, data.length);
			pos += data.length;
			return buffer;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public int deserialize(byte[] buffer, int pos) {
		int loginLength = 0;
		int pwdLength = 0;
		try {
			if (buffer.length - pos >= getMinSerializedLength()) {
				// Adding 256 reads a negative byte as an unsigned length from 0 to 255.
				loginLength = (buffer[pos] >= 0) ? buffer[pos] : buffer[pos] + 256;
				pos++;
				_login = new String(buffer, pos, loginLength, "UTF-8");
				pos += loginLength;
				pwdLength = (buffer[pos] >= 0) ? buffer[pos] : buffer[pos] + 256;
				pos++;
				_password = new String(buffer, pos, pwdLength, "UTF-8");
				pos += pwdLength;
				// Returns the offset just after the password, so the caller can keep reading from
				// there.
				return pos;
			}
		} catch (Exception e) {
		}
		// Returns -1 when fewer than two bytes remain or a length runs past the buffer; the login
		// may already have been replaced by then.
		return -1;
	}

}
