// Stand-in for the in-app billing library's handler, which main implements.
package com.b.a.a.a;

public interface e {
	void a();

	void a(int errorCode, Throwable error);

	void a(String productId, i details);

	void b();
}
