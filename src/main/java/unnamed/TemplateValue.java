/*
 * Base for five value variants (KeyedListValue, SpecValue, ImageValue, ColorValue, ModelValue),
 * each wrapping one payload. matchesTemplate evaluates this value's expressions with one resolver
 * and the other value's with a second, then compares the results field by field. getPayload
 * unwraps whichever variant it is, and hash combines the variant's class with the payload hash and
 * caches the sum. Serialization goes through the built-in parser component. Any other subclass is
 * reported through Logger.noWhenBranchMatched and treated as a non-match, a null payload or a hash
 * of 0.
 */
package unnamed;

import com.yandex.div.data.Hashable;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.expressions.ExpressionResolver;
import com.yandex.div.serialization.BuiltInParserKt;

import java.util.List;

import org.json.JSONObject;

public abstract class TemplateValue implements JSONSerializable, Hashable {
    /**
     * Null until the first successful hash(); after that hash() returns it without re-hashing the
     * payload.
     */
    public Integer cachedHash;

    /**
     * Returns false for a null other or a payload of a different kind. This side is always
     * evaluated with templateResolver and the other side with resolver.
     */
    public final boolean matchesTemplate(TemplateValue other, ExpressionResolver templateResolver, ExpressionResolver resolver) {
        if (other != null) {
            if (this instanceof KeyedListValue) {
                KeyedListValue keyedValue = (KeyedListValue) this;
                Object otherPayload = other.getPayload();
                KeyedExpressionList otherList = null;
                // A payload of the wrong kind is passed on as null, so equalsResolved decides the
                // result in that case.
                if (otherPayload instanceof KeyedExpressionList) {
                    otherList = (KeyedExpressionList) otherPayload;
                }
                return keyedValue.payload.equalsResolved(otherList, templateResolver, resolver);
            }
            if (this instanceof SpecValue) {
                SpecValue specValue = (SpecValue) this;
                Object otherPayload = other.getPayload();
                ComparableSpec otherSpec = null;
                if (otherPayload instanceof ComparableSpec) {
                    otherSpec = (ComparableSpec) otherPayload;
                }
                return specValue.payload.equalsResolved(otherSpec, templateResolver, resolver);
            }
            if (this instanceof ImageValue) {
                ImageValue imageValue = (ImageValue) this;
                Object otherPayload = other.getPayload();
                ImageTemplate otherImage = null;
                if (otherPayload instanceof ImageTemplate) {
                    otherImage = (ImageTemplate) otherPayload;
                }
                if (otherImage == null) {
                    return false;
                }
                ImageTemplate image = imageValue.payload;
                // Scalar fields are checked first, and alpha is compared as a double. The first
                // mismatch returns false before the filters are examined.
                if (((Number) image.alpha.evaluate(templateResolver)).doubleValue() != ((Number) otherImage.alpha.evaluate(resolver)).doubleValue() ||
                        image.pivotX.evaluate(templateResolver) != otherImage.pivotX.evaluate(resolver) ||
                        image.pivotY.evaluate(templateResolver) != otherImage.pivotY.evaluate(resolver)) {
                    return false;
                }
                List filters = image.filters;
                List otherFilters = otherImage.filters;
                // Two null filter lists count as a match, and exactly one null list is a mismatch.
                // Otherwise sizes must agree and filters are matched pairwise in order; for
                // example [blur] against [blur, tint] fails on size alone.
                if (filters != null) {
                    if (otherFilters == null || filters.size() != otherFilters.size()) {
                        return false;
                    }
                    int i = 0;
                    for (Object filter : filters) {
                        int index = i;
                        i = i + 1;
                        // The index can only go negative if the int counter wraps, and that is
                        // reported as an index overflow.
                        if (index < 0) {
                            ListFactory.throwIndexOverflow();
                            throw null;
                        }
                        ImageFilter otherFilter = (ImageFilter) otherFilters.get(index);
                        if (!((ImageFilter) filter).matchesTemplate(otherFilter, templateResolver, resolver)) {
                            return false;
                        }
                    }
                } else if (otherFilters != null) {
                    return false;
                }
                // The remaining image fields: preloadRequired is compared through t02.k, scale as
                // booleans and tintMode by the evaluated value.
                if (!t02.k(image.preloadRequired.evaluate(templateResolver), otherImage.preloadRequired.evaluate(resolver)) ||
                        ((Boolean) image.scale.evaluate(templateResolver)).booleanValue() != ((Boolean) otherImage.scale.evaluate(resolver)).booleanValue() ||
                        image.tintMode.evaluate(templateResolver) != otherImage.tintMode.evaluate(resolver)) {
                    return false;
                }
            } else if (this instanceof ColorValue) {
                ColorValue colorValue = (ColorValue) this;
                Object otherPayload = other.getPayload();
                ColorExpression maybeColor = null;
                if (otherPayload instanceof ColorExpression) {
                    maybeColor = (ColorExpression) otherPayload;
                }
                // Colors match only when both evaluate to the same int.
                return maybeColor != null && ((Number) colorValue.payload.value.evaluate(templateResolver)).intValue() == ((Number) maybeColor.value.evaluate(resolver)).intValue();
            } else {
                // Any subclass outside the five handled variants is logged and never matches.
                if (!(this instanceof ModelValue)) {
                    Logger.noWhenBranchMatched();
                    return false;
                }
                ModelValue modelValue = (ModelValue) this;
                Object otherPayload = other.getPayload();
                ModelState otherModel = null;
                if (otherPayload instanceof ModelState) {
                    otherModel = (ModelState) otherPayload;
                }
                if (otherModel == null) {
                    return false;
                }
                ModelState model = modelValue.model;
                // The model's expression must match before its version is compared.
                if (!t02.k(model.expression.evaluate(templateResolver), otherModel.expression.evaluate(resolver))) {
                    return false;
                }
                VersionParts version = model.version;
                VersionParts otherVersion = otherModel.version;
                // A missing version on the other side is a mismatch; getClass forces a null check
                // on this side's version first.
                if (otherVersion == null) {
                    version.getClass();
                    return false;
                }
                if (((Number) version.first.evaluate(templateResolver)).longValue() != ((Number) otherVersion.first.evaluate(resolver)).longValue() ||
                        ((Number) version.second.evaluate(templateResolver)).longValue() != ((Number) otherVersion.second.evaluate(resolver)).longValue() ||
                        ((Number) version.third.evaluate(templateResolver)).longValue() != ((Number) otherVersion.third.evaluate(resolver)).longValue() ||
                        ((Number) version.fourth.evaluate(templateResolver)).longValue() != ((Number) otherVersion.fourth.evaluate(resolver)).longValue()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * ModelValue exposes its model field as the payload; an unknown variant yields null.
     */
    public final Object getPayload() {
        if (this instanceof KeyedListValue) return ((KeyedListValue) this).payload;
        if (this instanceof SpecValue) return ((SpecValue) this).payload;
        if (this instanceof ImageValue) return ((ImageValue) this).payload;
        if (this instanceof ColorValue) return ((ColorValue) this).payload;
        if (this instanceof ModelValue) return ((ModelValue) this).model;
        Logger.noWhenBranchMatched();
        return null;
    }

    @Override
    public final int hash() {
        Integer cached = cachedHash;
        if (cached != null) return cached.intValue();
        Class clazz = getClass();
        // The Kotlin class hash is added to the payload hash, so equal payload hashes in different
        // variants usually give different totals.
        int hash = ReflectionHolder.factory.getOrCreateKotlinClass(clazz).hashCode();
        if (this instanceof KeyedListValue) hash += ((KeyedListValue) this).payload.hash();
        else if (this instanceof SpecValue) hash += ((SpecValue) this).payload.hash();
        else if (this instanceof ImageValue) hash += ((ImageValue) this).payload.hash();
        else if (this instanceof ColorValue) hash += ((ColorValue) this).payload.hash();
        else if (this instanceof ModelValue) hash += ((ModelValue) this).model.hash();
        else { Logger.noWhenBranchMatched(); return 0; }
        cachedHash = hash;
        return hash;
    }

    @Override
    public final JSONObject writeToJSON() {
        // The serializer comes from the lazily created built-in parser component and is used with
        // the built-in parsing context.
        TemplateValueSerializer component = (TemplateValueSerializer) BuiltInParserKt.getBuiltInParserComponent().F1.getValue();
        return component.serialize(BuiltInParserKt.getBuiltInParsingContext(), this);
    }
}
