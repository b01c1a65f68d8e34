/*
 * ConfigState variant that holds one ConfigValues reference, set once.
 */
package unnamed;

public final class ConfigHolder extends ConfigState {
   public final ConfigValues config;

   public ConfigHolder(ConfigValues config) {
      this.config = config;
   }
}
