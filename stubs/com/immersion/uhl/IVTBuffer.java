// Stand-in for the haptics device library: holds the bytes of an IVT effect file.
package com.immersion.uhl;

public class IVTBuffer {
	final byte[] data;

	public IVTBuffer(byte[] data) {
		this.data = data;
	}
}
