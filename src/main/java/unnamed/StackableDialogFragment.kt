/*
 * Base dialog that draws open dialogs as a visual stack. Each show assigns a unique tag.
 * onViewCreated pushes that tag onto the process-wide tagStack and records the resulting size as
 * the dialog's position, and onDismiss removes it. After each start or dismiss, every stacked
 * dialog recomputes its background insets from how many dialogs sit above it, so lower dialogs
 * look narrower and reach higher.
 */
package unnamed

import android.content.DialogInterface
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import java.util.Stack
import java.util.concurrent.atomic.AtomicInteger

abstract class StackableDialogFragment : DialogFragment() {
    /**
     * One-based index in tagStack right after this dialog's push. It stays 0 when no tag argument
     * exists.
     */
    var stackPosition: Int = 0
    var tagName: String? = null

    abstract fun getLayoutId(): Int

    fun getStackInset(i: Int): Int {
        val stack: List<String?> = tagStack
        return when {
            // Depth is the number of dialogs pushed after this one, capped at 4, times the
            // dimension truncated to whole pixels. With stack size 3 and position 1, the inset is
            // 2 times that dimension.
            stack.size - stackPosition > 4 -> resources.getDimension(i).toInt() * 4
            stack.size - stackPosition > 0 -> (stack.size - stackPosition) * resources.getDimension(i).toInt()
            else -> 0
        }
    }

    fun dismissStackedDialogs() {
        try {
            // Iterates over a copy because each dismiss reaches onDismiss, which removes from
            // tagStack, and the Stack iterator would fail on that change.
            val stackClone: MutableList<String?> = ArrayList()
            stackClone.addAll(tagStack)

            for (tag in stackClone) {
                parentFragmentManager.findFragmentByTag(tag)?.let {
                    if (it is StackableDialogFragment) {
                        it.dismiss()
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    fun updateStackBackground() {
        activity?.let { context ->
            val background = AppCompatResources.getDrawable(context, Drawables.bg_transparent)
            // Left and right insets grow with depth while the top inset shrinks by it. The bottom
            // inset ignores depth.
            val width: Int = resources.getDimension(Dimens.dialog_start_inset).toInt() +
                    getStackInset(Dimens.dialog_stack_width_inset)
            val height: Int = resources.getDimension(Dimens.dialog_top_inset).toInt() -
                    getStackInset(Dimens.dialog_stack_height_inset)
            val insetDrawable = InsetDrawable(
                background,
                width, height,
                resources.getDimension(Dimens.dialog_start_inset).toInt() +
                        getStackInset(Dimens.dialog_stack_width_inset),
                resources.getDimension(Dimens.dialog_bottom_inset).toInt()
            )
            dialog?.window?.setBackgroundDrawable(insetDrawable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, Styles.ShortAnimThemeStackableDialog)
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // When tagName is null nothing is removed, since only non-null tags are ever pushed.
        tagStack.remove(tagName)

        if (tagStack.isNotEmpty()) {
            for (tag in tagStack) {
                val frag: Fragment? = parentFragmentManager.findFragmentByTag(tag)
                frag?.let {
                    (it as StackableDialogFragment).updateStackBackground()
                }
            }
        }
    }

    final override fun onStart() {
        super.onStart()

        // The style resource used as the theme in onCreate is also set as the window animation
        // style.
        dialog?.window?.attributes?.windowAnimations = Styles.ShortAnimThemeStackableDialog
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        for (tag in tagStack) {
            val frag: Fragment? = parentFragmentManager.findFragmentByTag(tag)
            frag?.let {
                (it as StackableDialogFragment).updateStackBackground()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString(ARG_TAG_NAME)?.let {
            tagStack.push(it)
            tagName = it
            stackPosition = tagStack.size
        }
    }

    override fun show(manager: FragmentManager, tag2: String?) {
        // The existing arguments are copied into a new Bundle rather than edited. Every call,
        // including a repeated show, takes a fresh counter value, giving a tag such as
        // StackableDialogFragment1.
        arguments = if (arguments == null) {
            val bundle = Bundle()
            bundle.putString(ARG_TAG_NAME, TAG + counter.incrementAndGet())
            bundle
        } else {
            val bundle = Bundle(arguments)
            bundle.putString(ARG_TAG_NAME, TAG + counter.incrementAndGet())
            bundle
        }
        // The same tag names the fragment in the manager, which lets findFragmentByTag find each
        // stacked dialog.
        super.show(manager, arguments?.getString(ARG_TAG_NAME))
    }

    companion object {
        val TAG: String = StackableDialogFragment::class.java.simpleName
        val counter = AtomicInteger(0)
        val tagStack: Stack<String?> = Stack()
        private const val ARG_TAG_NAME = "arg_tag_name"
    }
}
