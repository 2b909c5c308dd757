/*
 * Supplies a fixed trace service base URL through one static accessor.
 */
package trace;

public abstract class TraceUrls
{
  public static String getTraceUrl()
  {
    return "https://mdp-usertrace-cn.heytapmobi.com";
  }
}
