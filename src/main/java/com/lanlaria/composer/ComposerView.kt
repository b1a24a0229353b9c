/*
 * A chat composer view that inflates its layout as a child and wires the buttons. It shares one
 * text-change stream from editMessage among several handlers: send-button and fancy-text state,
 * typing detection, command detection, link previews and mentions, each observed on the main
 * thread. Lazily built popups sit over overlayContainer and report back through item listeners.
 * These listeners switch currentCommand, insert mentions or call composerListener. Kotlin runs
 * property initializers and init blocks in declaration order, so inflate must come before init,
 * and TextChangeHandler must be built before the other handlers that read textChangeObservable.
 */
package com.lanlaria.composer

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.lanlaria.base.common.Constants
import com.lanlaria.base.adapter.NoOpItemListener
import com.lanlaria.base.model.ChatList
import com.lanlaria.base.model.GroupChatUser2
import com.lanlaria.base.model.Message2
import com.lanlaria.composer.controllers.CommandDetector
import com.lanlaria.composer.controllers.VoiceRecorder
import com.lanlaria.composer.controllers.TypingDetector
import com.lanlaria.composer.controllers.command.Command
import com.lanlaria.composer.controllers.command.CommandRegistry
import com.lanlaria.composer.controllers.giphy.GiphyImageList
import com.lanlaria.composer.controllers.link.UrlTransform
import com.lanlaria.composer.controllers.mention.MentionController
import com.lanlaria.composer.listeners.ComposerListener
import com.lanlaria.composer.data.LinkData
import com.lanlaria.composer.data.MentionData
import com.lanlaria.composer.popups.keyboard.KeyboardPopup
import com.lanlaria.composer.popups.keyboard.KeyboardPopup2
import com.lanlaria.composer.popups.keyboard.KeyboardTabListener
import com.lanlaria.composer.popups.overlay.command.CommandOverlay
import com.lanlaria.composer.popups.overlay.fancytext.FancyTextOverlay
import com.lanlaria.composer.popups.overlay.giphy.GiphyPopup
import com.lanlaria.composer.popups.overlay.link.LinkPreviewView
import com.lanlaria.composer.popups.overlay.users.UsersPopup
import com.lanlaria.composer.popups.overlay.reply.ReplyPopupView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.layout_composer.view.*

class ComposerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    // Assigned by TextChangeHandler's init and then reused by every other handler, so it is only
    // valid after bindListeners has built TextChangeHandler.
    private lateinit var textChangeObservable: Observable<CharSequence>
    var composerListener: ComposerListener?=null
        set(value){
            field = value
            // Reading recordingController here forces its lazy creation. The recorder is then
            // built with the new listener and also has it reassigned.
            recordingController.listener = value
        }
    // The active command, or null when none is active. Assigning it clears the typed text, closes
    // the old command, or the default command when there was none, and runs the new one with a
    // null argument.
    private var currentCommand: Command?=null
        set(value){
            //clear the editMessage
            editMessage.setText("")

            //dismiss the previous command
            if (field == null) {
                CommandRegistry.defaultCommand.close()
            } else {
                field?.close()
            }

            if (value!=null){
                value.execute(null)
                commandText.text = value.toString()
                commandText.visibility = View.VISIBLE
                //hide fancy text
                btnFancyText.visibility= View.GONE
                btnCancelCmd.visibility = View.VISIBLE
            }else{
                commandText.text=""
                commandText.visibility = View.GONE
                btnCancelCmd.visibility= View.GONE
            }
            field = value
        }

    private var pendingMention: MentionData?=null

    var chatList: ChatList<*, *, *, *, *, *>?=null
        set(value){
            // Only the first non-null chat is kept; later assignments, including null, are
            // ignored, so the mention handler is attached at most once.
            if (field==null && value!=null){
                field = value

                // mentionListener is lateinit and only set here for event chats, so code that
                // calls it must only run for event chats.
                if (value.isEventChat()){
                    // Only enable mentions for event chats.
                    mentionListener = MentionHandler()
                }
            }
        }

    var replyMessage: Message2<*,*,*,*,*,*,*,*,*>?=null
        set(value) {
            field = value
            if (value!=null){
                replyPopup.setReplyMessage(value)
                replyPopup.show()
            }else{
                replyPopup.hide()
            }
        }

    var mentionPopup: UsersPopup? = null
        private set
        get(){
            if (field==null && chatList!=null){
                field = UsersPopup(context, overlayContainer, UsersItemListener(), chatList!!)
            }
            return field
        }

    // The provider casts the system service to a nullable manager, so callers use a safe call on
    // it.
    private val inputMethodManager by lazy(InputMethodManagerProvider(context))
    private val recordingController by lazy { VoiceRecorder(inflate, composerListener) }
    private val fancyTexPopup by lazy { FancyTextOverlay(context, overlayContainer, FancyTextListener()) }
    private val giphyPopup by lazy { GiphyPopup(context, overlayContainer, GiphyItemListener()) }
    private val keyboardPopup by lazy { createKeyboardPopup() }
    private val commandPopup by lazy { CommandOverlay(
        context,overlayContainer,CommandItemListener()) }
    private val replyPopup by lazy { ReplyPopupView(context,overlayContainer) }
    val linkPopup by lazy { LinkPreviewView(context, overlayContainer, LinkItemListener()) }


    // Added as a child before init runs, so the synthetic view references (btnEmoji, editMessage
    // and the rest) resolve when bindListeners is called.
    private val inflate:View = View.inflate(context, R.layout.layout_composer, null).apply {
        addView(this)
    }

    private var textChangeHandler: TextChangeHandler?=null
    private var commandHandler: CommandHandler?=null
    private lateinit var mentionListener: MentionHandler
    private var linkHandler:LinkHandler?=null

    init {
        bindListeners()
        registerCommands()
    }

    // Declared after the init block, so it is only initialized once init has finished, and init
    // must not touch it. It holds the spans of inserted mentions, used for coloring and cleared on
    // send.
    private val mentionRanges = mutableListOf<MentionData>()

    private fun registerCommands() {
        // The "all" command opens the command overlay if needed, filters it by its argument and
        // scrolls to the top; closing it hides the overlay.
        CommandRegistry.defaultCommand = Command("all",{
            if (!commandPopup.isVisible) {
                commandPopup.show()
                composerListener?.onPopupShown()
            }
            commandPopup.getFilter().process(it)
            this@ComposerView.commandPopup.scrollToPosition(0)
        },{
            commandPopup.hide()
        })

        // The "gif" command drives the giphy overlay the same way, with a nullable filter.
        CommandRegistry.register(Command("gif",{
            if (!giphyPopup.isVisible){
                giphyPopup.show()
                composerListener?.onPopupShown()
            }
            giphyPopup.getFilter()?.process(it)
            this@ComposerView.giphyPopup.scrollToPosition(0)
        },{
            this@ComposerView.giphyPopup.hide()
        }))
    }

    // setOnClickListener returns Unit, and let simply runs the remaining wiring after it, so the
    // whole block is the function's expression body.
    private fun bindListeners()=btnEmoji.setOnClickListener{
        toggleKeyboard()
    }.let {
        editMessage.setOnClickListener{
            hideKeyboard()
        }
        btnFancyText.setOnClickListener{
            toggleFancyText()
        }
        // btnAction has both a touch and a click listener. The touch listener consumes events only
        // while the text is empty (voice recording); otherwise it returns false and the click
        // sends a type-0 message.
        btnAction.setOnTouchListener(SendTouchListener())
        btnAction.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                sendMessage(0)
            }
        })
        btnCancelCmd.setOnClickListener{
            // A first press clears the command's argument text; a press with empty text clears the
            // command itself.
            if (editMessage.text.isNotEmpty()) {
                editMessage.setText("")
            } else {
                currentCommand = null
            }
        }

        textChangeHandler = TextChangeHandler()
        commandHandler = CommandHandler()
        linkHandler = LinkHandler()
    }


    fun sendMessage(type: Int = 0){
        // A reply ID is passed only when the reply popup is visible and a reply message is set.
        // The listener is called before the link popup, mention ranges, text and reply are
        // cleared.
        composerListener?.onSendMessage(editMessage.text, type,if(replyPopup.isVisible && replyMessage != null) replyMessage?.getMessageID() else null)
        linkPopup.hide()
        mentionRanges.clear()
        editMessage.setText("")
        replyMessage = null
    }

    override fun setEnabled(enableContent: Boolean) {
        super.setEnabled(enableContent)
        btnEmoji.isEnabled = enableContent
        btnAction.isEnabled = enableContent
        editMessage.isEnabled = enableContent
        btnFancyText.isEnabled = enableContent

        // Enabled controls use colorPrimary and disabled ones use gray, applied as text color on
        // the buttons and as a color filter on btnFancyText.
        val color = ContextCompat.getColor(context, if (enableContent) R.color.colorPrimary else R.color.gray)

        btnEmoji.setTextColor(color)
        btnAction.setTextColor(color)
        btnFancyText.setColorFilter(color)
    }


    fun getText(): CharSequence {
        return editMessage.text
    }

    fun setText(text: String){
        editMessage.setText(text)
    }
    /*
    Listener Handlers
     */

    private inner class SendTouchListener: View.OnTouchListener {
        /**
         * The X position at ACTION_DOWN, used to detect a leftward swipe that cancels recording.
         */
        private var touchStartX = 0f
        override fun onTouch(v: View, event: MotionEvent?): Boolean {
            //voice recording
            if (editMessage.text.isEmpty()){
                when (event?.action){
                    MotionEvent.ACTION_DOWN -> {
                        touchStartX = event.x
                        recordingController.startRecording()
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        //stop recording after 500ms
                        this@ComposerView.postDelayed({
                            recordingController.sendRecording()
                        },500)
                        return true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // A leftward drag of more than 150 px cancels the recording. For example,
                        // a start at x=400 and a move to x=240 gives 160 and cancels, while a move
                        // to x=260 gives 140 and leaves the event unconsumed.
                        if (touchStartX-event.x>150){
                            recordingController.cancelRecording()
                            return true
                        }else{
                            return false
                        }

                    }
                }
            }
            return false
        }
    }

    private inner class TextChangeHandler {
        init {
            // share() lets all handlers subscribe through one TextWatcher on editMessage instead
            // of one each.
            textChangeObservable = RxTextView.textChanges(editMessage).share()
            // Send-button updates are debounced, so they run only after 200 ms without a change.
            textChangeObservable.debounce(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        updateSendButton()
                    }, TextChangeErrorLogger)


            // Monitor typing state
            TypingDetector.observeTyping(textChangeObservable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        handleSendingEnabled(it)
                    }, TypingErrorLogger)
        }

        fun handleSendingEnabled(isTyping: Boolean){
            if (isTyping){
                composerListener?.onTypingStarted()
            }else{
                composerListener?.onTypingStopped()
            }
        }


        /**
         * With no command, the button shows the send arrow for non-empty text and the microphone
         * for empty text. With a command, the text is passed to it as its argument, or null when
         * empty.
         */
        fun updateSendButton() {
            val command = currentCommand
            if (command==null){
                if (editMessage.text.isNotEmpty()) {
                    btnAction.setText(R.string.fa_arrow_circle_o_right)
                    val size = editMessage.text.length
                    // Fancy text is offered only for lengths 2 to 15. A length of 1 or 16 hides
                    // the button and closes an open popup, while a length of 5 shows it and
                    // refreshes an open preview.
                    btnFancyText.visibility = if (2> size || 15 < size) {
                        if (fancyTexPopup.isVisible){
                            toggleFancyText()
                        }
                        View.GONE
                    } else {
                        //update new text if fancyText is open
                        if (fancyTexPopup.isVisible){
                            fancyTexPopup.setPreviewText( editMessage.text.toString())
                        }
                        View.VISIBLE
                    }
                } else {
                    btnAction.setText(R.string.fa_microphone)
                    btnFancyText.visibility = View.GONE
                    if (fancyTexPopup.isVisible){
                        toggleFancyText()
                    }
                }
                composerListener?.onTextChanged()
            }else{
                val message = if (editMessage.text.isEmpty()) null else editMessage.text.toString()
                command.execute(message)
            }

        }
    }

    inner class CommandHandler {
        init {
            CommandDetector.CommandStream(textChangeObservable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // For "all", the leading character is dropped before filtering: text of
                        // length n passes its last n-1 characters to the default command.
                        if (it.name=="all"){
                            val text = editMessage.text
                            it.execute(text.subSequence(1,text.length).toString())
                        }else{
                            // Other detected commands are adopted only when none is active, so
                            // detection never replaces a running command.
                            if (currentCommand==null) currentCommand = it
                        }

                    }, CommandErrorLogger)
        }
    }

    inner class LinkHandler {
        init {
            UrlTransform()(textChangeObservable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Each URL emitted by the transform replaces the preview's URL and shows
                        // the link popup.
                        linkPopup.url = it
                        linkPopup.show()
                    }, LinkErrorLogger)
        }
    }

    inner class MentionHandler {
        private val mentionDetector = MentionController(textChangeObservable)

        init {
            // doOnError clears the pending mention and retry() resubscribes, so one failure does
            // not end mention detection. The pending query is stored for UsersItemListener and
            // filters the users popup.
            mentionDetector.watchMentions(textChangeObservable)
                    .observeOn(AndroidSchedulers.mainThread())
                    // If an error is received, clear our pending mention and __continue__ to receive events
                    .doOnError { clearPendingMention() }
                    .retry()
                    .subscribe({ query ->
                        pendingMention = query
                        mentionPopup?.getFilter()?.process(query.value)
                        mentionPopup?.show()
                    }, MentionErrorLogger)
        }

        fun clearPendingMention() {
            // Setting mentionStart to -1 resets the detector's start position along with the
            // pending query and popup.
            mentionDetector.mentionStart = -1

            // We also clear our query object
            pendingMention = null

            // Hide the mention popup
            mentionPopup?.hide()
        }

    }

    private fun createKeyboardPopup(): KeyboardPopup {
        // Falls back to true when there is no chat list or event. The value is read only when the
        // lazy popup is first built.
        val isAdminByMe = chatList?.getEvent()?.isAdminByMe()?:true
        val popup = KeyboardPopup(inflate,context,
                isAdminByMe,
                KeyboardTabHandler(),
                composerListener).apply {
            startTracking()
            setListener(object : KeyboardPopup.Listener{
                override fun onKeyboardShown(keyboardHeight: Int) {

                }

                // When the soft keyboard hides, the emoji popup is dismissed too and the emoji
                // icon is restored.
                override fun onKeyboardHidden() {
                    hideKeyboard()
                }
            })
        }
        return popup
    }
    inner class KeyboardTabHandler: KeyboardTabListener {
        override fun onTabSelected(keyboardTab: KeyboardPopup2) {
            // The fully qualified name is the keyboard-tab GiphyPopup, not the imported overlay
            // GiphyPopup; selecting it activates the registered "gif" command.
            if (keyboardTab is com.lanlaria.composer.popups.keyboard.giphy.GiphyPopup) {
                currentCommand = CommandRegistry.commands["gif"]
            }
        }
    }

    private fun toggleKeyboard(){
        if (!keyboardPopup.isShowing){
            // If the soft keyboard is already up, the popup is shown directly. Otherwise the field
            // is focused, the popup waits with showWhenReady, and the keyboard is requested.
            if(keyboardPopup.keyboardVisible){
                keyboardPopup.show()
            }else{
                editMessage.isFocusableInTouchMode = true
                editMessage.requestFocus()
                keyboardPopup.showWhenReady()
                inputMethodManager?.showSoftInput(editMessage, InputMethodManager.SHOW_IMPLICIT)
            }
            btnEmoji.setText(R.string.fa_keyboard_o)
        }else{
            hideKeyboard()
        }

    }

    private fun hideKeyboard(){
        if (keyboardPopup.isShowing){
            keyboardPopup.dismiss()
            btnEmoji.setText(R.string.fa_smile_o)
        }
    }


    fun toggleFancyText(){
        if (fancyTexPopup.isVisible){
            fancyTexPopup.hide()
        }else{
            // The preview is refreshed with the current text before showing, so it never shows
            // stale text.
            fancyTexPopup.setPreviewText(editMessage.text.toString())
            fancyTexPopup.show()
            composerListener?.onPopupShown()
        }
    }

    private inner class FancyTextListener : NoOpItemListener<Int>() {
        override fun onItemClick(item: Int?, key: View?) {
            // The clicked item is used as the message type passed to sendMessage, and the
            // fancy-text popup is then hidden.
            sendMessage(item!!)
            fancyTexPopup.hide()
        }
    }

    private inner class GiphyItemListener : NoOpItemListener<GiphyImageList>() {
        override fun onItemClick(item: GiphyImageList?, key: View?) {
            // Only items with a fixed_width rendition are forwarded. The command is cleared in
            // every case, which closes the gif popup and clears the text.
            if (item!=null && item.fixed_width!=null){
                composerListener?.onGifSelected(item)
            }
            currentCommand = null
        }
    }

    private inner class LinkItemListener : NoOpItemListener<LinkData>(){
        override fun onItemAction(item: LinkData?, actionType: Constants.ItemActions, key: View?) {
            if (actionType == Constants.ItemActions.LinkFetched && item!=null){
                composerListener?.onLinkFetched(item.url,item.title,item.description)
            }
        }
    }

    private inner class CommandItemListener : NoOpItemListener<String>() {
        override fun onItemClick(item: String?, key: View?) {
            // A name missing from the registry yields null, which clears the current command.
            currentCommand = CommandRegistry.commands[item]
        }
    }

    private inner class UsersItemListener : NoOpItemListener<GroupChatUser2<*, *>>() {
        override fun onItemClick(item: GroupChatUser2<*, *>?, key: View?) {
            if (pendingMention != null && item != null) {
                // The new text is built from the text before the mention, then "@username", then
                // the text after pendingMention.end. For example, "hi @jo there" with start 3, end
                // 6 and user "john" becomes "hi @john there", with range 3 to 8 (3 + 4 + 1).
                val start = pendingMention!!.start
                val currentText = editMessage.text
                val newText = StringBuilder()

                // Mention text prefix
                newText.append(currentText.subSequence(0, start).toString())

                newText.append("@" + item.username)

                // Mention text postfix
                newText.append(currentText.subSequence(pendingMention!!.end, currentText.length).toString())

                val mentionRange = MentionData(start, start + item.username.length + 1, item.username)

                // Add this username to the list of user ranges in this text
                mentionRanges.add(mentionRange)
                pendingMention = null

                val updatedText = SpannableString(newText)


                // All recorded mention ranges are recolored on the new text; a range whose end
                // lies past the text length is skipped.
                mentionRanges.forEach { range->
                    run {
                        val color= ContextCompat.getColor(context, R.color.system_azure)
                        if (range.end <= updatedText.length) {
                            updatedText.setSpan(ForegroundColorSpan(color),range.start,range.end,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                    }
                }


                editMessage.setText(updatedText)
                // The cursor goes just after the inserted mention. The listener gets the range's
                // start and length, then the detector state and popup are cleared.
                editMessage.setSelection(mentionRange.end)
                composerListener?.onMentionAdded(item,mentionRange.start,mentionRange.length)
                mentionListener.clearPendingMention()

            }
        }
    }

    companion object
}

/**
 * Each of these loggers only prints the stack trace of a stream error passed to its subscription.
 */
internal object TextChangeErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}

internal object TypingErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}

internal object CommandErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}

internal object LinkErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}

internal object MentionErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}

/**
 * A function object passed to lazy that returns the input method manager, or null when the service
 * lookup yields none.
 */
internal class InputMethodManagerProvider(private val context: Context) : () -> InputMethodManager? {
    override fun invoke(): InputMethodManager? = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
}
