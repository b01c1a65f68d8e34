/*
 * Wraps a tag map as a value object: equality and hashCode follow the map contents, so two Tags
 * built from equal maps compare equal.
 */
package unnamed;

import java.util.Map;

public final class Tags {
   /**
    * A shared instance whose map is the immutable empty map.
    */
   public static final Tags EMPTY = new Tags(java.util.Collections.emptyMap());
   public final Map tags;

   public Tags(Map tags) {
      this.tags = tags;
   }

   @Override
   public String toString() {
      return "Tags(tags=" + this.tags + ')';
   }

   @Override
   public int hashCode() {
      return this.tags.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Tags)) {
         return false;
      } else {
         Tags otherTags = (Tags) other;
         // Equality is decided by CommonUtils.areEqual on the two maps.
         return CommonUtils.areEqual(this.tags, otherTags.tags);
      }
   }
}
