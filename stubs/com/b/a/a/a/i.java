// Stand-in for the in-app billing library's details of a purchase; main reads none of them.
package com.b.a.a.a;

public class i {
}
