/*
 * Converts an indicator element between JSON and IndicatorData in both directions, using the
 * parsers held by a shared template context for every nested object. parseIndicator reads each
 * property as optional, checks numbers and lists with validators, and substitutes a DivDefaults
 * value for the properties that have one, leaving the rest as the readers return them.
 * writeIndicator emits the same keys in alphabetical order plus a fixed type tag. The generic
 * deserialize and serialize entry points cast their argument and delegate, so any other input type
 * throws ClassCastException.
 */
package unnamed;

import com.yandex.div.internal.parser.JsonExpressionParser;
import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelper;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.Deserializer;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.Serializer;

import java.util.List;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public final class IndicatorJsonParser implements Serializer, Deserializer {
    /**
     * Read-only here: each nested parser is fetched from it on every call rather than cached in
     * this class.
     */
    public final DivTemplateContext templates;

    public IndicatorJsonParser(DivTemplateContext divTemplateContext) {
        this.templates = divTemplateContext;
    }

    /**
     * Builds the result in one pass over the JSON keys, reading them in the same order as the 44
     * constructor arguments, so a new property must be read and passed at the matching position.
     */
    public final IndicatorData parseIndicator(ParsingContext parsingContext, JSONObject jSONObject) throws JSONException {
        // Parsers used for more than one key are fetched once into locals: the visibility-action
        // parser for the single and list forms, the appearance-transition parser for transition_in
        // and transition_out, edge insets for margins and paddings, size for height and width, and
        // the rounded-rect shape for all three item shapes.
        LazyValue lazyValue = this.templates.visibilityActionParser;
        LazyValue lazyValue2 = this.templates.appearanceTransitionParser;
        LazyValue lazyValue3 = this.templates.edgeInsetsParser;
        LazyValue lazyValue4 = this.templates.sizeParser;
        LazyValue lazyValue5 = this.templates.roundedRectShapeParser;
        // Accessibility has no default here, so the result is stored exactly as the reader returns
        // it.
        ProfileDescriptor profileDescriptor = (ProfileDescriptor) JsonPropertyParser.readOptional(parsingContext, jSONObject, "accessibility", this.templates.accessibilityParser);
        // The same default is handed to the reader and reapplied below if the reader still returns
        // null, so the stored active colour is never null.
        Expression readOptionalExpression = JsonExpressionParser.readOptionalExpression(parsingContext, jSONObject, "active_item_color", TypeHelpersKt.TYPE_HELPER_COLOR, ParsingConvertersKt.STRING_TO_COLOR_INT, DivDefaults.accentColor);
        if (readOptionalExpression == null) {
            readOptionalExpression = DivDefaults.accentColor;
        }
        // The size is parsed from a JSON number as a double and checked by lineHeightValidator; a
        // null result falls back to DivDefaults.lineHeight.
        Expression readOptionalExpression2 = JsonExpressionParser.readOptionalExpression(parsingContext, jSONObject, "active_item_size", TypeHelpersKt.TYPE_HELPER_DOUBLE, ParsingConvertersKt.NUMBER_TO_DOUBLE, DivDefaults.lineHeightValidator, DivDefaults.lineHeight);
        Expression expression = readOptionalExpression2 == null ? DivDefaults.lineHeight : readOptionalExpression2;
        // active_shape has no fallback, unlike the colour and size just above it.
        RoundedRectShape activeShape = (RoundedRectShape) JsonPropertyParser.readOptional(parsingContext, jSONObject, "active_shape", lazyValue5);
        // Both alignments are string enums converted by the ParserFunctions converters and have no
        // fallback.
        Expression readOptionalExpression3 = JsonExpressionParser.readOptionalExpression(parsingContext, jSONObject, "alignment_horizontal", DivDefaults.scaleTypeHelper, ParserFunctions.horizontalFromString);
        Expression readOptionalExpression4 = JsonExpressionParser.readOptionalExpression(parsingContext, jSONObject, "alignment_vertical", DivDefaults.unitTypeHelper, ParserFunctions.verticalFromString);
        // alpha is checked by durationValidator and falls back to DivDefaults.scale when the
        // reader returns null.
        Expression readOptionalExpression5 = JsonExpressionParser.readOptionalExpression(parsingContext, jSONObject, "alpha", TypeHelpersKt.TYPE_HELPER_DOUBLE, ParsingConvertersKt.NUMBER_TO_DOUBLE, DivDefaults.durationValidator, DivDefaults.scale);
        Expression expression2 = readOptionalExpression5 == null ? DivDefaults.scale : readOptionalExpression5;
        // animation is converted from its string by Validators.animationFromString and falls back
        // to DivDefaults.scaleMode.
        Expression readOptionalExpression6 = JsonExpressionParser.readOptionalExpression(parsingContext, jSONObject, "animation", DivDefaults.scaleTypeHelper2, Validators.animationFromString, DivDefaults.scaleMode);
        if (readOptionalExpression6 == null) {
            readOptionalExpression6 = DivDefaults.scaleMode;
        }
        // Lists here have no fallback; each element is built by the matching template parser and
        // the list is stored as returned.
        List readOptionalList = JsonPropertyParser.readOptionalList(parsingContext, jSONObject, "animators", this.templates.animatorParser);
        List readOptionalList2 = JsonPropertyParser.readOptionalList(parsingContext, jSONObject, "background", this.templates.backgroundParser);
        ExpressionEntity expressionEntity = (ExpressionEntity) JsonPropertyParser.readOptional(parsingContext, jSONObject, "border", this.templates.borderParser);
        // column_span and row_span are integers checked by their own validators, with no fallback
        // value.
        Expression readOptionalExpression7 = JsonExpressionParser.readOptionalExpression(parsingContext, jSONObject, "column_span", TypeHelpersKt.TYPE_HELPER_INT, ParsingConvertersKt.NUMBER_TO_INT, DivDefaults.alphaValidator);
        List readOptionalList3 = JsonPropertyParser.readOptionalList(parsingContext, jSONObject, "disappear_actions", this.templates.disappearActionParser);
        List readOptionalList4 = JsonPropertyParser.readOptionalList(parsingContext, jSONObject, "extensions", this.templates.extensionParser);
        FocusSettings focusSettings = (FocusSettings) JsonPropertyParser.readOptional(parsingContext, jSONObject, "focus", this.templates.focusParser);
        List readOptionalList5 = JsonPropertyParser.readOptionalList(parsingContext, jSONObject, "functions", this.templates.functionParser);
        // height falls back to DivDefaults.shapeDrawable and width further down to
        // DivDefaults.defaultWidth, so both sizes are always set.
        SizeSpec sizeSpec = (SizeSpec) JsonPropertyParser.readOptional(parsingContext, jSONObject, "height", lazyValue4);
        if (sizeSpec == null) {
            sizeSpec = DivDefaults.shapeDrawable;
        }
        SizeSpec sizeSpec2 = sizeSpec;
        // id and pager_id are read as plain strings rather than Expression values.
        String str = (String) JsonPropertyParser.readOptional(parsingContext, jSONObject, "id");
        // inactive_item_color follows the active colour's pattern but falls back to
        // DivDefaults.shadowColor.
        Expression readOptionalExpression8 = JsonExpressionParser.readOptionalExpression(parsingContext, jSONObject, "inactive_item_color", TypeHelpersKt.TYPE_HELPER_COLOR, ParsingConvertersKt.STRING_TO_COLOR_INT, DivDefaults.shadowColor);
        if (readOptionalExpression8 == null) {
            readOptionalExpression8 = DivDefaults.shadowColor;
        }
        // inactive_minimum_shape and inactive_shape share the rounded-rect parser with
        // active_shape and likewise have no fallback.
        RoundedRectShape roundedRectShape = (RoundedRectShape) JsonPropertyParser.readOptional(parsingContext, jSONObject, "inactive_minimum_shape", lazyValue5);
        RoundedRectShape roundedRectShape2 = (RoundedRectShape) JsonPropertyParser.readOptional(parsingContext, jSONObject, "inactive_shape", lazyValue5);
        ItemsPlacement itemsPlacement = (ItemsPlacement) JsonPropertyParser.readOptional(parsingContext, jSONObject, "items_placement", this.templates.itemsPlacementParser);
        LayoutProvider layoutProvider = (LayoutProvider) JsonPropertyParser.readOptional(parsingContext, jSONObject, "layout_provider", this.templates.layoutProviderParser);
        ExpressionGroup expressionGroup = (ExpressionGroup) JsonPropertyParser.readOptional(parsingContext, jSONObject, "margins", lazyValue3);
        // minimum_item_size is checked by sizeValidator and falls back to DivDefaults.alpha.
        Expression readOptionalExpression9 = JsonExpressionParser.readOptionalExpression(parsingContext, jSONObject, "minimum_item_size", TypeHelpersKt.TYPE_HELPER_DOUBLE, ParsingConvertersKt.NUMBER_TO_DOUBLE, DivDefaults.sizeValidator, DivDefaults.alpha);
        if (readOptionalExpression9 == null) {
            readOptionalExpression9 = DivDefaults.alpha;
        }
        Expression expression3 = readOptionalExpression9;
        ExpressionGroup expressionGroup2 = (ExpressionGroup) JsonPropertyParser.readOptional(parsingContext, jSONObject, "paddings", lazyValue3);
        String str2 = (String) JsonPropertyParser.readOptional(parsingContext, jSONObject, "pager_id");
        // reuse_id is a string expression with no converter and no validator.
        Expression readOptionalExpression10 = JsonExpressionParser.readOptionalExpression(parsingContext, jSONObject, "reuse_id", TypeHelpersKt.TYPE_HELPER_STRING);
        Expression readOptionalExpression11 = JsonExpressionParser.readOptionalExpression(parsingContext, jSONObject, "row_span", TypeHelpersKt.TYPE_HELPER_INT, ParsingConvertersKt.NUMBER_TO_INT, DivDefaults.offsetValidator);
        List readOptionalList6 = JsonPropertyParser.readOptionalList(parsingContext, jSONObject, "selected_actions", this.templates.actionParser);
        // shape and space_between_centers always end up non-null, because defaultShape and
        // defaultSpaceBetweenCenters replace a missing value.
        RangeValue rangeValue = (RangeValue) JsonPropertyParser.readOptional(parsingContext, jSONObject, "shape", this.templates.shapeParser);
        if (rangeValue == null) {
            rangeValue = DivDefaults.defaultShape;
        }
        RangeValue rangeValue2 = rangeValue;
        DpSizeValue dpSizeValue = (DpSizeValue) JsonPropertyParser.readOptional(parsingContext, jSONObject, "space_between_centers", this.templates.dpSizeParser);
        if (dpSizeValue == null) {
            dpSizeValue = DivDefaults.defaultSpaceBetweenCenters;
        }
        List readOptionalList7 = JsonPropertyParser.readOptionalList(parsingContext, jSONObject, "tooltips", this.templates.tooltipParser);
        TransformValue transformValue = (TransformValue) JsonPropertyParser.readOptional(parsingContext, jSONObject, "transform", this.templates.transformParser);
        ChangeTransition changeTransition = (ChangeTransition) JsonPropertyParser.readOptional(parsingContext, jSONObject, "transition_change", this.templates.changeTransitionParser);
        AppearanceTransition appearanceTransition = (AppearanceTransition) JsonPropertyParser.readOptional(parsingContext, jSONObject, "transition_in", lazyValue2);
        AppearanceTransition appearanceTransition2 = (AppearanceTransition) JsonPropertyParser.readOptional(parsingContext, jSONObject, "transition_out", lazyValue2);
        // Each trigger is converted from its string on its own, and the whole list is then checked
        // by transitionTriggersValidator.
        List readOptionalList8 = JsonPropertyParser.readOptionalList(parsingContext, jSONObject, "transition_triggers", EnumConverters.transitionTriggerFromString, DivDefaults.transitionTriggersValidator);
        List readOptionalList9 = JsonPropertyParser.readOptionalList(parsingContext, jSONObject, "variable_triggers", this.templates.variableTriggerParser);
        List readOptionalList10 = JsonPropertyParser.readOptionalList(parsingContext, jSONObject, "variables", this.templates.variableParser);
        // visibility falls back to DivDefaults.visibility, the same value handed to the reader.
        Expression readOptionalExpression12 = JsonExpressionParser.readOptionalExpression(parsingContext, jSONObject, "visibility", DivDefaults.visibilityTypeHelper, EnumConverters.visibilityFromString, DivDefaults.visibility);
        if (readOptionalExpression12 == null) {
            readOptionalExpression12 = DivDefaults.visibility;
        }
        // The single visibility_action and the visibility_actions list share one parser and are
        // kept in separate fields.
        VisibilityActionData visibilityActionData = (VisibilityActionData) JsonPropertyParser.readOptional(parsingContext, jSONObject, "visibility_action", lazyValue);
        List readOptionalList11 = JsonPropertyParser.readOptionalList(parsingContext, jSONObject, "visibility_actions", lazyValue);
        SizeSpec sizeSpec3 = (SizeSpec) JsonPropertyParser.readOptional(parsingContext, jSONObject, "width", lazyValue4);
        if (sizeSpec3 == null) {
            sizeSpec3 = DivDefaults.defaultWidth;
        }
        // Arguments are positional: the three RoundedRectShape values, the two SizeSpec values or
        // the two AppearanceTransition values would still compile if swapped, so their order has
        // to be checked by hand.
        return new IndicatorData(profileDescriptor, readOptionalExpression, expression, activeShape, readOptionalExpression3, readOptionalExpression4, expression2, readOptionalExpression6, readOptionalList, readOptionalList2, expressionEntity, readOptionalExpression7, readOptionalList3, readOptionalList4, focusSettings, readOptionalList5, sizeSpec2, str, readOptionalExpression8, roundedRectShape, roundedRectShape2, itemsPlacement, layoutProvider, expressionGroup, expression3, expressionGroup2, str2, readOptionalExpression10, readOptionalExpression11, readOptionalList6, rangeValue2, dpSizeValue, readOptionalList7, transformValue, changeTransition, appearanceTransition, appearanceTransition2, readOptionalList8, readOptionalList9, readOptionalList10, readOptionalExpression12, visibilityActionData, readOptionalList11, sizeSpec3);
    }

    /**
     * Mirrors parseIndicator key for key, using the same template parsers and paired ToString
     * converters, but writes no defaults of its own.
     */
    public final JSONObject writeIndicator(ParsingContext parsingContext, IndicatorData indicatorData) {
        JSONObject jSONObject = new JSONObject();
        // Null values are passed to the writers as they are; whether a key is then left out is
        // decided by JsonPropertyParser.
        JsonPropertyParser.write(parsingContext, jSONObject, "accessibility", indicatorData.accessibility, this.templates.accessibilityParser);
        // Colours go out through COLOR_INT_TO_STRING, paired with STRING_TO_COLOR_INT on the read
        // side.
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "active_item_color", indicatorData.activeItemColor, ParsingConvertersKt.COLOR_INT_TO_STRING);
        // Numeric expressions such as sizes, alpha and spans are written without a converter.
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "active_item_size", indicatorData.activeItemSize);
        JsonPropertyParser.write(parsingContext, jSONObject, "active_shape", indicatorData.activeShape, this.templates.roundedRectShapeParser);
        // Enum-valued expressions use the ToString counterparts of the FromString converters that
        // parseIndicator applies.
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "alignment_horizontal", indicatorData.alignmentHorizontal, ParserFunctions.horizontalToString);
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "alignment_vertical", indicatorData.alignmentVertical, ParserFunctions.verticalToString);
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "alpha", indicatorData.alpha);
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "animation", indicatorData.animation, Validators.animationToString);
        JsonPropertyParser.writeList(parsingContext, jSONObject, "animators", indicatorData.animators, this.templates.animatorParser);
        JsonPropertyParser.writeList(parsingContext, jSONObject, "background", indicatorData.background, this.templates.backgroundParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "border", indicatorData.border, this.templates.borderParser);
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "column_span", indicatorData.columnSpan);
        JsonPropertyParser.writeList(parsingContext, jSONObject, "disappear_actions", indicatorData.disappearActions, this.templates.disappearActionParser);
        JsonPropertyParser.writeList(parsingContext, jSONObject, "extensions", indicatorData.extensions, this.templates.extensionParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "focus", indicatorData.focus, this.templates.focusParser);
        JsonPropertyParser.writeList(parsingContext, jSONObject, "functions", indicatorData.functions, this.templates.functionParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "height", indicatorData.height, this.templates.sizeParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "id", indicatorData.id);
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "inactive_item_color", indicatorData.inactiveItemColor, ParsingConvertersKt.COLOR_INT_TO_STRING);
        JsonPropertyParser.write(parsingContext, jSONObject, "inactive_minimum_shape", indicatorData.inactiveMinimumShape, this.templates.roundedRectShapeParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "inactive_shape", indicatorData.inactiveShape, this.templates.roundedRectShapeParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "items_placement", indicatorData.itemsPlacement, this.templates.itemsPlacementParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "layout_provider", indicatorData.layoutProvider, this.templates.layoutProviderParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "margins", indicatorData.margins, this.templates.edgeInsetsParser);
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "minimum_item_size", indicatorData.minimumItemSize);
        JsonPropertyParser.write(parsingContext, jSONObject, "paddings", indicatorData.paddings, this.templates.edgeInsetsParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "pager_id", indicatorData.pagerId);
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "reuse_id", indicatorData.reuseId);
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "row_span", indicatorData.rowSpan);
        JsonPropertyParser.writeList(parsingContext, jSONObject, "selected_actions", indicatorData.selectedActions, this.templates.actionParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "shape", indicatorData.shape, this.templates.shapeParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "space_between_centers", indicatorData.spaceBetweenCenters, this.templates.dpSizeParser);
        JsonPropertyParser.writeList(parsingContext, jSONObject, "tooltips", indicatorData.tooltips, this.templates.tooltipParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "transform", indicatorData.transform, this.templates.transformParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "transition_change", indicatorData.transitionChange, this.templates.changeTransitionParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "transition_in", indicatorData.transitionIn, this.templates.appearanceTransitionParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "transition_out", indicatorData.transitionOut, this.templates.appearanceTransitionParser);
        // Triggers are a list of enums, so each element goes through transitionTriggerToString
        // rather than a template parser.
        JsonPropertyParser.writeList(parsingContext, jSONObject, "transition_triggers", indicatorData.transitionTriggers, EnumConverters.transitionTriggerToString);
        // type is written as the literal string indicator; parseIndicator itself does not read
        // this key.
        JsonPropertyParser.write(parsingContext, jSONObject, "type", "indicator");
        JsonPropertyParser.writeList(parsingContext, jSONObject, "variable_triggers", indicatorData.variableTriggers, this.templates.variableTriggerParser);
        JsonPropertyParser.writeList(parsingContext, jSONObject, "variables", indicatorData.variables, this.templates.variableParser);
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "visibility", indicatorData.visibility, EnumConverters.visibilityToString);
        // visibility_action and visibility_actions both use visibilityActionParser, matching the
        // shared local in parseIndicator.
        JsonPropertyParser.write(parsingContext, jSONObject, "visibility_action", indicatorData.visibilityAction, this.templates.visibilityActionParser);
        JsonPropertyParser.writeList(parsingContext, jSONObject, "visibility_actions", indicatorData.visibilityActions, this.templates.visibilityActionParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "width", indicatorData.width, this.templates.sizeParser);
        return jSONObject;
    }

    /**
     * Casts obj to JSONObject, so any other type throws ClassCastException before parsing starts.
     */
    @Override
    public Object deserialize(ParsingContext parsingContext, Object obj) throws JSONException {
        return parseIndicator(parsingContext, (JSONObject) obj);
    }

    /**
     * obj must be an IndicatorData; the JSONObject comes back typed as Object.
     */
    @Override
    public Object serialize(ParsingContext parsingContext, Object obj) {
        return writeIndicator(parsingContext, (IndicatorData) obj);
    }
}
