/*
 * Task context holding a project id and an OAuth authorization value, exposed as the config items
 * GoogleProjectId and OAuthAuthorization, the same names ComputeEngineCredentials writes. Flag and
 * log notifications are forwarded to the request object when it is a TaskListener. Any other
 * config name falls through to the base class.
 */
package SolriVia;

import java.util.Vector;

public class GoogleProjectContext extends TaskContext<TaskRequest, Object, TaskResult> {
  private Vector pendingKeys = new Vector();
  private Vector pendingValues = new Vector();
  private Vector pendingEntries = new Vector();
  private TaskListener listener = null;

  public GoogleProjectContext(Object requestInfo, Object transaction) {
    super(requestInfo, transaction, 0);
    // Without a listener, notifyFlags and notifyEvent do nothing.
    if ((requestInfo instanceof TaskListener)) {
      listener = ((TaskListener)requestInfo);
    }

    // Marked initialized only at the end of construction, after the listener is captured.
    initialized = true;
  }

  @Override
  protected TaskResult createResult()
  {
    return new TaskResult();
  }

  @Override
  protected Vector getPendingKeys()
  {
    // Each pending vector is created on demand if null, so every getter returns a non-null list.
    if (pendingKeys == null)
      pendingKeys = new Vector();
    return pendingKeys;
  }

  @Override
  protected Vector getPendingValues()
  {
    if (pendingValues == null)
      pendingValues = new Vector();
    return pendingValues;
  }

  @Override
  protected Vector getPendingEntries()
  {
    if (pendingEntries == null)
      pendingEntries = new Vector();
    return pendingEntries;
  }

  @Override
  protected java.lang.String resolveConfigValue(ConfigItem option) throws SettingException
  {
    // A get returns the stored value; a set stores it and returns an empty string, e.g. setting
    // GoogleProjectId to p stores p and returns "".
    if (option.isNamed("GoogleProjectId")) {
      if (option.isGet()) {
        return getGoogleProjectId();
      }
      setGoogleProjectId(option.getValue());
    }
    else if (option.isNamed("OAuthAuthorization")) {
      if (option.isGet())
        return getOAuthAuthorization();
      setOAuthAuthorization(option.getValue());
    } else {
      return super.resolveConfigValue(option);
    }

    return "";
  }

  @Override
  public void notifyFlags(int state, int preference, boolean[] async) {
    if (listener != null)
      listener.onFlags(state, preference, async);
  }

  @Override
  public void notifyEvent(int anEntryType, java.lang.String aSource, java.lang.String aCategory, long aWhen, java.lang.String aUsername, java.lang.String aText, java.lang.String anEventSpecificData)
  {
    if (listener != null)
      listener.onLogEntry(anEntryType, aSource, aCategory, aWhen, aUsername, aText, anEventSpecificData);
  }

  /**
   * Both values stay null until set through config or the setters.
   */
  private java.lang.String googleProjectId;
  private java.lang.String oAuthAuthorization;

  public java.lang.String getGoogleProjectId() {
    return googleProjectId;
  }

  public void setGoogleProjectId(java.lang.String value) {
    googleProjectId = value;
  }

  public java.lang.String getOAuthAuthorization() {
    return oAuthAuthorization;
  }

  public void setOAuthAuthorization(java.lang.String value) {
    oAuthAuthorization = value;
  }
}
