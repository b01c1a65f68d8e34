/*
 * Final NamedDescriptor subtype that only forwards parent and name.
 */
package unnamed;

public final class NamedDescriptor2 extends NamedDescriptor {
    public NamedDescriptor2(DescriptorParent parent, String name) {
        super(parent, name);
    }
}
