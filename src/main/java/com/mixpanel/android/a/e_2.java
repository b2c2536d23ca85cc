/*
 * Gives default behaviour for the callbacks of h. a(conn, request, handshake) returns a new e.e_2,
 * and b answers a frame with a PONG frame. a(conn) builds a cross-domain policy for the
 * connection's port. The remaining callbacks do nothing.
 */
package com.mixpanel.android.a;

import java.net.InetSocketAddress;

public abstract class e_2 implements h {

  @Override
  public com.mixpanel.android.a.e.i a(d_2 conn, com.mixpanel.android.a.b.a_2 request,
                                      com.mixpanel.android.a.e.a_2 handshake)
      throws com.mixpanel.android.a.c.b_2 {
    return new com.mixpanel.android.a.e.e_2();
  }

  @Override
  public void a(d_2 conn, com.mixpanel.android.a.e.a_2 request, com.mixpanel.android.a.e.h response)
      throws com.mixpanel.android.a.c.b_2 {
  }

  @Override
  public void a(d_2 conn, com.mixpanel.android.a.e.a_2 handshake) throws com.mixpanel.android.a.c.b_2 {
  }

  @Override
  public void a(d_2 conn, com.mixpanel.android.a.d.d_2 frame) {
  }

  @Override
  public void b(d_2 conn, com.mixpanel.android.a.d.d_2 f) {
    // The reply is built from the received frame f and marked PONG before it is passed to conn.a.
    com.mixpanel.android.a.d.e_2 pongframe = new com.mixpanel.android.a.d.e_2(f);
    pongframe.a(com.mixpanel.android.a.d.d_2.a_2.PONG);
    conn.a(pongframe);
  }

  @Override
  public void c(d_2 conn, com.mixpanel.android.a.d.d_2 f) {
  }

  @Override
  public String a(d_2 conn) throws com.mixpanel.android.a.c.b_2 {
    InetSocketAddress adr = conn.d();
    // With no address there is no port to write into the policy, so d_2 is thrown instead.
    if (adr == null) {
      throw new com.mixpanel.android.a.c.d_2("socket not bound");
    }
    // The policy allows any domain on the connection's own port. For example, port 8080 gives
    // `<cross-domain-policy><allow-access-from domain="*" to-ports="8080"
    // /></cross-domain-policy>` followed by a NUL character.
    StringBuffer sb = new StringBuffer(90);
    sb.append("<cross-domain-policy>");
    sb.append("<allow-access-from domain=\"*\" to-ports=\"");
    sb.append(adr.getPort());
    sb.append("\" />");
    sb.append("</cross-domain-policy>\0");

    return sb.toString();
  }

}
