package SolriVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings a CredentialsProvider writes: the provider's name and "name=value" settings, each in
 * the form a task context's config entry takes.
 */
public class CredentialsConfig {
  private String providerName;
  private final List<String> settings = new ArrayList<String>();

  public void setProviderName(String providerName) {
    this.providerName = providerName;
  }

  /**
   * Settings keep the order they were added in; duplicates are kept.
   */
  public void addSetting(String setting) {
    settings.add(setting);
  }

  /**
   * Returns the list itself, so a caller's changes show in the config.
   */
  public List<String> getSettings() {
    return settings;
  }
}
