package com.garrador.client;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * The part of an APK that Android maps into memory to check its v2/v3 signature (used by
 * PackageManager.getPackageArchiveInfo): the real class wraps the mapping in a
 * java.nio.DirectByteBuffer, which the JVM doesn't let it make, so this one reads the bytes.
 */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowApkDataSource {
	private FileDescriptor fd;
	private long position;
	private long size;

	@Implementation
	protected void __constructor__(FileDescriptor fd, long position, long size) {
		this.fd = fd;
		this.position = position;
		this.size = size;
	}

	@Implementation
	protected long size() {
		return size;
	}

	@Implementation
	protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester, long offset, int size)
			throws Exception {
		ByteBuffer data = ByteBuffer.allocate(size);
		// Reads size bytes at position + offset of the file. The positional read leaves the
		// descriptor's own position unchanged.
		new FileInputStream(fd).getChannel().read(data, position + offset);
		// flip makes the bytes just read the buffer's content. Without it, consume would see an
		// empty buffer.
		data.flip();
		// Found by reflection because DataDigester is not in the SDK. setAccessible allows a
		// non-public implementing class to be invoked.
		Method consume = digester.getClass().getMethod("consume", ByteBuffer.class);
		consume.setAccessible(true);
		consume.invoke(digester, data);
	}
}
