/*
 * Authorization holder that also keeps the extension context it was granted in.
 */
package SolriVia;

class AuthorizedSession
  extends AuthorizationHolder
{
  private ExtensionContext session;

  public AuthorizedSession(Object anAuthorization, Object aGrantedPerms, ExtensionContext aSession)
  {
    super(anAuthorization, aGrantedPerms);
    session = aSession;
  }
}
