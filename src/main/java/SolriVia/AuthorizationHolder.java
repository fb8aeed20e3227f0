package SolriVia;

/**
 * Holds an authorization and the permissions granted with it.
 */
public class AuthorizationHolder {
    protected final Object authorization;
    protected final Object grantedPermissions;

    /**
     * Both values are stored as given, with no check.
     */
    public AuthorizationHolder(Object authorization, Object grantedPermissions) {
        this.authorization = authorization;
        this.grantedPermissions = grantedPermissions;
    }
}
