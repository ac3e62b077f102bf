/* Stand-in for the native proxy engine's compression types (see HttpHandler). */
package com.mato.android.matoid.service.mtunnel.compression;

public enum CompressionType {
	NONE(0), DEFAULT(1);

	private final int value;

	CompressionType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** Unknown values give DEFAULT. */
	public static CompressionType fromValue(int value) {
		return value == 0 ? NONE : DEFAULT;
	}
}
