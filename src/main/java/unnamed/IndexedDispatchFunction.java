package unnamed;

import android.animation.Animator;

import androidx.compose.runtime.snapshots.GlobalSnapshot;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.AnnotatedStringKt;
import androidx.compose.ui.text.font.FontFamilyResolverImpl;
import androidx.compose.ui.text.font.FontListFontFamilyTypefaceAdapter;
import androidx.compose.ui.text.font.TypefaceRequest;
import androidx.compose.ui.text.font.TypefaceResult;
import androidx.core.animation.AnimatorKt;
import androidx.datastore.core.CorruptionException;

import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.firebase.sessions.FirebaseSessionsComponent;
import com.mobilefuse.sdk.AdController;
import com.mobilefuse.sdk.network.model.AdmMediaType;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * A single Function1 whose behaviour is chosen by caseIndex. Any index outside 0..28 runs the
 * default branch, which expects a PluginBuilder.
 */
public final class IndexedDispatchFunction  implements Function1 {
    /**
     * The plugin argument is not stored. This constructor always selects case 17.
     */
    public IndexedDispatchFunction(ConfigStatePlugin plugin) {
        this.caseIndex = 17;
    }

    public IndexedDispatchFunction(int i) {
        this.caseIndex = i;
    }
    public final int caseIndex;

    @Override
    public final Object invoke(Object obj) {
        switch (this.caseIndex) {
            case 0:
                return AdController.d((AdmMediaType) obj);
            case 1:
                return AdController.b((AdmMediaType) obj);
            case 2:
                String str = (String) obj;
                // Here and in the other cases, getClass() acts as a null check: a null argument
                // throws NullPointerException.
                str.getClass();
                Unit unit = Unit.a;
                CoroutineLaunch.launch(AppScope.scope, null, null, new SuspendTaskLambda(str, null, 3), 3);
                return unit;
            case 3:
                AgeSignalsResult it = (AgeSignalsResult) obj;
                AgeSignalsConsent consent = AgeSignalsConsent.INSTANCE;
                // Holds the consent singleton's lock for the whole decision, so choosing a level
                // and flushing it happen together.
                synchronized (consent) {
                    try {
                        // Every path, including a null result and a thrown exception, sets some
                        // consent and then calls flushPending.
                        if (it == null) {
                            consent.applyAdultDefault("Null result");
                            consent.flushPending();
                        } else {
                            Integer userStatus = it.userStatus();
                            // A missing status counts as 4 and so falls through to the adult
                            // default.
                            int status = userStatus != null ? userStatus.intValue() : 4; // Default to UNKNOWN
                            Integer ageUpper = it.ageUpper();
                            Integer ageUpperInt = null;
                            // Only a positive upper age is kept. Null, zero or a negative value
                            // reaches setAgeBasedConsent as 0.
                            if (ageUpper != null && ageUpper.intValue() > 0) {
                                ageUpperInt = ageUpper;
                            }
                            int ageUpperValue = ageUpperInt != null ? ageUpperInt.intValue() : 0;
                            switch (status) {
                                case 0:
                                    consent.setConsent(ConsentLevel.PERSONALIZED, AccessStatus.ENABLED);
                                    break;
                                case 1:
                                    consent.setAgeBasedConsent(ageUpperValue);
                                    break;
                                case 2:
                                    consent.setConsent(ConsentLevel.CONTEXTUAL, AccessStatus.DISABLED_PENDING_APPROVAL);
                                    break;
                                case 3:
                                    consent.setConsent(ConsentLevel.CONTEXTUAL, AccessStatus.DISABLED);
                                    break;
                                case 4:
                                    consent.applyAdultDefault("Unknown verification status");
                                    break;
                                default:
                                    consent.applyAdultDefault("Unexpected status: " + status);
                                    break;
                            }
                            consent.flushPending();
                        }
                    } catch (Exception e) {
                        // getMessage() may return null, which puts the text "null" into the
                        // reason.
                        consent.applyAdultDefault("Error processing result: " + e.getMessage());
                        consent.flushPending();
                    }
                    return Unit.a;
                }
            case 4:
                HttpsURLConnection connection = (HttpsURLConnection) obj;
                connection.getClass();
                return Unit.a;
            case 5:
                HttpURLConnection conn = (HttpURLConnection) obj;
                conn.getClass();
                return Unit.a;
            case 6:
                return AnimatorKt.b((Animator) obj);
            case 7:
                return AnimatorKt.a((Animator) obj);
            case 8:
                return AnnotatedStringKt.c((AnnotatedString.Annotation) obj);
            case 9:
                CharSequence it5 = (CharSequence) obj;
                it5.getClass();
                return Integer.valueOf(it5.length());
            case 10:
                PluginBuilder it6 = (PluginBuilder) obj;
                it6.getClass();
                it6.addHook(HookType.MODE_CONFIG_MENU, new MenuHook(3, null));
                it6.addHook(HookType.MODE_CONFIG_BOOT, new BootHook(2, null, 0));
                return Unit.a;
            case 11:
                Map.Entry entry = (Map.Entry) obj;
                entry.getClass();
                // Cases 11 and 12 convert map entries between StringKey and String keys, and cases
                // 13 and 14 do the same for bare keys. Each pair is the inverse of the other.
                return new SimpleMapEntry(((StringKey) entry.getKey()).text, entry.getValue());
            case 12:
                Map.Entry entry2 = (Map.Entry) obj;
                entry2.getClass();
                // The entry key must be a String, or the cast throws ClassCastException.
                String key = (String) entry2.getKey();
                key.getClass();
                StringKey stringKey = new StringKey(key);
                return new SimpleMapEntry(stringKey, entry2.getValue());
            case 13:
                StringKey stringKey2 = (StringKey) obj;
                stringKey2.getClass();
                return stringKey2.text;
            case 14:
                String str2 = (String) obj;
                str2.getClass();
                return new StringKey(str2);
            case 15:
                TextHolder load = (TextHolder) obj;
                load.getClass();
                String str3 = load.text;
                return Integer.valueOf(str3.length());
            case 16:
                Object obj2 = (DispatcherCandidate) obj;
                // Returns null when the candidate is not a CoroutineDispatcher.
                return obj2 instanceof CoroutineDispatcher ? (CoroutineDispatcher) obj2 : null;
            case 17:
                ConfigState it7 = (ConfigState) obj;
                it7.getClass();
                it7.enabled = false;
                FormatTask eventStream = new FormatTask(2, null);
                it7.items.add(eventStream);
                return Unit.a;
            case 18:
                PluginBuilder installation = (PluginBuilder) obj;
                installation.getClass();
                installation.context.pipeline.addStage(Phases.INIT_PHASE, new CoroutineLambda(3, null));
                return Unit.a;
            case 19:
                return FirebaseSessionsComponent.MainModule.Companion.c((CorruptionException) obj);
            case 20:
                return FontFamilyResolverImpl.c((TypefaceResult.Immutable) obj);
            case 21:
                return FontFamilyResolverImpl.b((TypefaceResult.Immutable) obj);
            case 22:
                return FontListFontFamilyTypefaceAdapter.a((TypefaceRequest) obj);
            case 23:
                return GlobalSnapshot.a(obj);
            case 24:
                PluginBuilder it13 = (PluginBuilder) obj;
                it13.getClass();
                ConfigState configuration = (ConfigState) it13.data;
                List funcs = CollectionUtils.copyOf(configuration.items);
                List codes = CollectionUtils.copyOf(configuration.extras);
                // The flag is read once, here. A later change to configuration.enabled does not
                // reach the W hook.
                boolean isFunc = configuration.enabled;

                it13.addHook(HookType.MODE_EXT_W, new EncodingFlag(isFunc, null));
                it13.addHook(HookType.MODE_EXT_V, new CoroutineLambda(funcs, null, 4));
                it13.addHook(HookType.MODE_EXT_T, new FlowErrorHandler(codes, null, 0));
                it13.addHook(HookType.MODE_EXT_R, new FlowErrorHandler(codes, null, 1));
                return Unit.a;
            case 25:
                PipelineContext local = (PipelineContext) obj;
                local.getClass();
                ScopeRef scopeRef = ScopeHolder.scope;
                local.setupPipeline.addStage(Phases.READY_PHASE, new StageAction(3, null, 0));
                PhasePipeline phasePipeline = local.phasePipeline;
                PhaseName phaseName = Phases.ACTIVE_PHASE;
                phasePipeline.addStage(phaseName, new StageRunner(local, null));
                phasePipeline.addStage(phaseName, new StageAction(3, null, 1));
                return Unit.a;
            case 26:
                obj.getClass();
                return Unit.a;
            case 27:
                TargetHolder li = (TargetHolder) obj;
                li.getClass();
                return Unit.a;
            case 28:
                PluginBuilder it16 = (PluginBuilder) obj;
                it16.getClass();
                CharsetSpec spec = (CharsetSpec) it16.data;
                List qualitySorted = CollectionUtils.sortedWith(MapUtils.entriesOf(spec.weights), new SortKey(2));
                Charset fallback = spec.fallback;
                Iterable iter = spec.candidates;

                // Keep candidates that have no explicit weight
                List list = new ArrayList<>();
                for (Object element : iter) {
                    Charset e = (Charset) element;
                    if (!spec.weights.containsKey(e)) {
                        list.add(element);
                    }
                }
                List standard = CollectionUtils.sortedWith(list, new SortKey(1));

                // Unweighted charsets come first in SortKey(1) order, then weighted ones in
                // SortKey(2) order with a ";q=" suffix. A comma goes before every entry except the
                // first.
                StringBuilder sb = new StringBuilder();
                for (Charset charset : (List<Charset>) standard) {
                    if (sb.length() > 0) sb.append(",");

                    Objects.requireNonNull(charset);
                    String name = charset.name();
                    Objects.requireNonNull(name);
                    sb.append(name);
                }
                for (Pair weighted : (List<Pair>) qualitySorted) {
                    Charset charset = (Charset) weighted.b;
                    float quality = ((Number) weighted.c).floatValue();

                    if (sb.length() > 0) sb.append(",");

                    // A quality outside 0..1 aborts the whole header. The failure is reported,
                    // invoke returns null instead of Unit, and no hooks are added.
                    if (!(0.0 <= quality && quality <= 1.0)) {
                        io.sentry.android.replay.capture.l.i("Check failed.");
                        return null;
                    }
                    // Rounds the quality to two decimals before printing. For example, 0.5f
                    // becomes 50.0f, then 0.5, and is written as "q=0.5".
                    double rounded = (double) AppContextProvider.roundHalf(quality * 100.0f) / 100.0;


                    Objects.requireNonNull(charset);
                    String name = charset.name();
                    Objects.requireNonNull(name);
                    sb.append(name + ";q=" + rounded);
                }
                // With no unweighted candidates and no weights, the header is only the fallback
                // name. In that case fallback must be non-null, or requireNonNull throws.
                if (sb.length() == 0) {
                    Objects.requireNonNull(fallback);
                    String name = fallback.name();
                    Objects.requireNonNull(name);
                    sb.append(name);
                }

                final String header = sb.toString();

                // The target is the first unweighted candidate, else the first weighted charset,
                // else CharsetHolder.DEFAULT, so it is never null.
                final Charset header2 = (Charset) CollectionUtils.firstOrNull(standard);
                Charset target = header2;
                if (target == null) {
                    Pair firstWeighted = (Pair) CollectionUtils.firstOrNull(qualitySorted);
                    target = firstWeighted != null ? (Charset) firstWeighted.b : null;
                    if (target == null) {
                        target = CharsetHolder.DEFAULT;
                    }
                }
                it16.addHook(HookType.MODE_EXT_S, new CharsetHeaderAction(header, target, null));
                it16.addHook(HookType.MODE_EXT_B0, new DefaultCharsetAction(fallback, null));
                return Unit.a;
            default:
                PluginBuilder generator = (PluginBuilder) obj;
                generator.getClass();
                // The builder's data must be non-null, or this throws before any hook is added.
                generator.data.getClass();
                generator.addHook(HookType.MODE_EXT_V, new CoroutineLambda(generator, null, 6));
                return Unit.a;
        }
    }
}
