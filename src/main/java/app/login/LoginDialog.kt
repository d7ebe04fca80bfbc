package app.login

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import java.util.Locale

import kotlinx.android.synthetic.main.dialog_reg_login.*

import api.ApiClient
import authconfig.AuthConfigurator
import base.BaseDialogFragment
import config.AuthConfigException
import errors.AuthError
import langselector.LangsSpinnerAdapter
import provider.AuthProvider
import provider.AuthResult
import requests.LoginRequest
import app.format.Localizer
import app.format.UrlLauncher
import utils.InputPatterns
import utils.handleResult
import utils.hide
import utils.setHidden
import utils.setVisible
import utils.show

import octomob.octomobsdk.OctoMob
import octomob.octomobsdk.R
import octomob.octomobsdk.features.auth.Auth
import octomob.octomobsdk.shared.LoginState
import octomob.octomobsdk.shared.PrefGame
import octomob.octomobsdk.shared.PrefSession
import octomob.octomobsdk.shared.PrefUI
import octomob.octomobsdk.shared.PrefUser

/**
 * Full-screen login dialog with three screens: LOGIN, REGISTER and LOGOUT. The screen shown comes
 * from resolveMode(), which combines the local mode with the stored session state. Social sign-in
 * and guest or log-out actions go through the shared Auth object, while e-mail login and account
 * creation go through ApiClient callbacks.
 */
class LoginDialog : BaseDialogFragment() {
    /**
     * Only REGISTER is honoured as stored; any other value lets resolveMode() pick LOGIN or LOGOUT
     * from PrefSession. The setter calls refreshUi(), which touches the synthetic view properties,
     * so assign it only while the view exists.
     */
    private var mode: DialogMode = DialogMode.LOGIN
        set(value) {
            field = value
            refreshUi()
        }

    /**
     * A caller may inject this before the view is created; otherwise onViewCreated fills it from
     * the OctoMob singleton. onDestroyView reads it unconditionally.
     */
    lateinit var auth: Auth

    companion object {

        /**
         * A null text counts as length 0, so the length check fails and the && stops before the
         * matcher is ever given null. Example: "abc12" fails on length alone, and "abcdef" passes
         * length but still needs the whole string to match PASSWORD, because matches() is a full
         * match, not a find. Both password watchers use this check.
         */
        fun isValidPassword(text: CharSequence?): Boolean {
            val enoughLength = (text?.length ?: 0) >= 6
            return enoughLength && InputPatterns.PASSWORD.matcher(text).matches()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the dialog is built, so the full-screen theme applies to the window
        // setupDialog later receives.
        setStyle(STYLE_NORMAL, R.style.FullScreenBaseDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(
            R.layout.dialog_reg_login, container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The shared auth outlives the dialog; its states must not reach a destroyed view.
        auth.stateListener = null
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val window = dialog.window
        window?.let {
            // Clearing these two flags lets the window take focus and show the soft keyboard for
            // the e-mail and password fields.
            it.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val window = dialog?.window
        // A transparent window background lets the layout's own drawables define the look instead
        // of the theme's default panel.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The isInitialized check keeps an Auth that was injected before the view existed.
        if (!this::auth.isInitialized) {
            auth = OctoMob.getInstance().auth
        }
        // Every reported state hides the progress bar. Only a non-null AuthResult closes the
        // dialog, so a null state just stops the spinner and leaves the user on the screen.
        auth.stateListener = { state: AuthResult? ->
            pb?.visibility = View.GONE
            state?.let { dismissDialog() }
        }
        refreshUi()
        bindListeners()

        when {
            // The language picker is hidden when fewer than two languages exist, meaning zero or
            // one.
            PrefGame.languages().size < 2 -> spLangs.hide()
            else -> {
                spLangs?.adapter = LangsSpinnerAdapter(requireContext())
                // The listener is detached first so the programmatic setSelection below does not
                // fire LangSelectListener. The language code match ignores case, and false skips
                // the selection animation.
                spLangs?.onItemSelectedListener = null
                spLangs?.setSelection((spLangs?.adapter as LangsSpinnerAdapter).items.indexOfFirst {
                    it.code.equals(PrefGame.language(), true)
                }, false)
                // The listener is attached only after the initial selection, so only user choices
                // reach LangSelectListener.
                spLangs?.onItemSelectedListener = LangSelectListener(this)
            }
        }


    }

    //
    // LISTENERS
    //

    private fun bindListeners() {
        // Each control is routed to its handler here; this is called once per view creation from
        // onViewCreated.
        btClose.setOnClickListener { onCloseClick(it) }
        btFb.setOnClickListener { onFacebookClick(it) }
        btVK.setOnClickListener { onVkClick(it) }
        btGoogle.setOnClickListener { onGoogleClick(it) }
        btGooglePlay.setOnClickListener { onGooglePlayClick(it) }
        btHuawei.setOnClickListener { onHuaweiClick(it) }
        btRegister.setOnClickListener { showRegisterMode(it) }
        btCreateAcc.setOnClickListener {
            onCreateAccountClick(
                it
            )
        }
        btLogin.setOnClickListener { onLoginClick(it) }
        btLogOut.setOnClickListener { logOut(it) }

        // The touch handler consumes every event and calls performClick itself on ACTION_UP, which
        // is how the click listener below still fires.
        btGuest
            .setOnTouchListener { v, event -> onGuestTouch(v, event) }
        btGuest.setOnClickListener { signInAsGuest(it) }


        tvForgotPassword.setOnClickListener {
            openForgotPassword(
                it
            )
        }
        tvForgotPassword
            .setOnTouchListener { v, event -> onForgotPasswordTouch(v, event) }


        btHaveAcc.setOnClickListener { showLoginMode(it) }
        btHaveAcc
            .setOnTouchListener { v, event -> onHaveAccountTouch(v, event) }

        tvAccount.setOnClickListener { copyAccountId(it) }

        // The field is recoloured on each edit: a full EMAIL match gets the valid background and
        // text colour, and anything else reverts to the plain style.
        etEmail.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                when {
                    InputPatterns.EMAIL.matcher(s).matches() -> {
                        when {
                            // The two-argument getColor needs API 23, so below M the field keeps
                            // its current look and only the colouring is skipped.
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> return
                        }
                        etEmail.background =
                            resources.getDrawable(
                                R.drawable.et_valid_bg,
                                null
                            )
                        etEmail.setTextColor(
                            resources.getColor(
                                R.color.etValidText,
                                null
                            )
                        )
                    }
                    else -> {
                        when {
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> return
                        }
                        etEmail.background =
                            resources.getDrawable(
                                R.drawable.et_bg,
                                null
                            )
                        etEmail.setTextColor(
                            resources.getColor(
                                R.color.colorBlack,
                                null
                            )
                        )
                    }

                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        // Same colouring scheme as the e-mail field, driven by isValidPassword.
        etPass.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                when {
                    isValidPassword(s) -> {
                        when {
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> return
                        }
                        etPass.background =
                            resources.getDrawable(
                                R.drawable.et_valid_bg,
                                null
                            )
                        etPass.setTextColor(
                            resources.getColor(
                                R.color.etValidText,
                                null
                            )
                        )
                    }
                    else -> {
                        when {
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> return
                        }
                        etPass.background =
                            resources.getDrawable(
                                R.drawable.et_bg,
                                null
                            )
                        etPass.setTextColor(
                            resources.getColor(
                                R.color.colorBlack,
                                null
                            )
                        )
                    }

                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        etPassConfirm.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                when {
                    // Valid only when the confirmation is itself a valid password and equals the
                    // current etPass text. The check runs only when this field changes, so editing
                    // etPass afterwards does not recolour it.
                    isValidPassword(s) && s.toString() == etPass.text.toString() -> {
                        when {
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> return
                        }
                        etPassConfirm.background =
                            resources.getDrawable(
                                R.drawable.et_valid_bg,
                                null
                            )
                        etPassConfirm.setTextColor(
                            resources.getColor(
                                R.color.etValidText,
                                null
                            )
                        )
                    }
                    else -> {
                        when {
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> return
                        }
                        etPassConfirm.background =
                            resources.getDrawable(
                                R.drawable.et_bg,
                                null
                            )
                        etPassConfirm.setTextColor(
                            resources.getColor(
                                R.color.colorBlack,
                                null
                            )
                        )
                    }

                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })
    }

    private fun logOut(it: View) {
        // The dialog closes right away and does not wait for stateListener to report.
        auth.logOut()
        dismissDialog()
    }

    private fun signInAsGuest(it: View) {
        // As with log-out, the dialog is dismissed immediately after the request to Auth.
        auth.authGuest()

        dismissDialog()
    }

    private fun openForgotPassword(it: View) {
        val url = PrefGame.forgotPasswordUrl
        // refreshUi hides this link when the URL is null or blank; the !! assertion throws if it
        // is null here.
        UrlLauncher.open(this, url!!)
    }

    private fun showLoginMode(it: View?) {
        mode = DialogMode.LOGIN
    }

    private fun copyAccountId(it: View) {
        val clipboard =
            this.requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is the translated "Account", and the clip text is the session account id
        // as a string.
        val clip = ClipData.newPlainText(
            Localizer.translate("Account"),
            PrefSession.accountId().toString()
        )
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this.requireActivity(), "Copied", Toast.LENGTH_SHORT).show()
        Log.i(this.logTag, "Copied ${PrefSession.accountId()}")
    }

    private fun showRegisterMode(it: View?) {
        mode = DialogMode.REGISTER
    }

    private fun onFacebookClick(it: View) {
        // The spinner shown here is hidden again by stateListener once Auth reports a state. The
        // same applies to the other social handlers.
        pb.show()
        auth.authFb()

    }

    private fun onVkClick(it: View) {
        pb.show()
        auth.authVk()

    }

    private fun onGoogleClick(it: View) {
        pb.show()
        auth.authGoogle()

    }

    private fun onGooglePlayClick(it: View) {
        pb.show()
        auth.authGooglePlay()

    }

    private fun onHuaweiClick(it: View) {
        pb.show()
        try {
            // verify throws AuthConfigException when Huawei is not configured. That failure is
            // logged and passed to the Auth callback as an AuthError.
            AuthConfigurator.verify(AuthProvider.HUAWEI)

        } catch (e: AuthConfigException) {
            Log.e("Nimbus.Auth", "Huawei auth is not configured!")
            auth.callBack?.onUserAuthFailure(AuthError("Huawei auth is not configured!"))
        }
    }

    private fun onLoginClick(it: View) {
        // Always passes rememberMe as false.
        login(false)
    }

    private fun onCreateAccountClick(it: View) {
        pb.show()
        // The outcome is handled by AuthResultCallback, which is given this dialog.
        ApiClient.execute("https://auth.", AuthResultCallback(this))
    }

    private fun login(rememberMe: Boolean) {
        pb.show()
        // The fields are read inside the lambda passed to ApiClient.execute, not when the click
        // happens.
        ApiClient.execute("https://auth.") { client ->
            val email = etEmail.text.toString()
            val pass = etPass.text.toString()
            // LoginRequest takes the password first, then the e-mail.
            val request = LoginRequest(pass, email, rememberMe)
            // The game id and key come from PrefGame. handleResult sends success to LoginCallback
            // and failure to ErrorCallback, and both are bound to this dialog.
            client.login(PrefGame.gameId(), request, PrefGame.gameKey())
                .handleResult(LoginCallback(this, null), ErrorCallback(this))
        }
    }

    private fun onCloseClick(it: View) {
        dismissDialog()
    }

    private fun onGuestTouch(v: View, event: MotionEvent): Boolean {
        // Returning true for every action means this view consumes the whole gesture. On DOWN the
        // text turns white; on UP the click fires and the action colour returns.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                when {
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> return true
                }
                btGuest.setTextColor(
                    resources.getColor(
                        R.color.colorWhite,
                        null
                    )
                )
                return true
            }
            MotionEvent.ACTION_UP -> {
                // performClick runs before the API check, so below M the click still happens even
                // though the colours are left alone.
                v.performClick()
                when {
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> return true
                }
                btGuest.setTextColor(
                    resources.getColor(
                        R.color.colorTextAction,
                        null
                    )
                )
                return true
            }

        }
        return true
    }

    private fun onForgotPasswordTouch(v: View, event: MotionEvent): Boolean {
        // Same press-feedback pattern as onGuestTouch, applied to the forgot-password link.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                when {
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> return true
                }
                tvForgotPassword
                    .setTextColor(resources.getColor(R.color.colorWhite, null))
                return true
            }
            MotionEvent.ACTION_UP -> {
                v.performClick()
                when {
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> return true
                }
                tvForgotPassword.setTextColor(
                    resources.getColor(
                        R.color.colorTextAction,
                        null
                    )
                )
                return true
            }

        }
        return true
    }

    private fun onHaveAccountTouch(v: View, event: MotionEvent): Boolean {
        // Same press-feedback pattern as onGuestTouch, applied to the have-account button.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                when {
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> return true
                }
                btHaveAcc
                    .setTextColor(resources.getColor(R.color.colorWhite, null))
                return true
            }
            MotionEvent.ACTION_UP -> {
                v.performClick()
                when {
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> return true
                }
                btHaveAcc.setTextColor(
                    resources.getColor(
                        R.color.colorTextAction,
                        null
                    )
                )
                return true
            }

        }
        return true
    }

    //
    // UI
    //

    internal fun refreshUi() {

        // The language picker belongs to the LOGIN and REGISTER screens only.
        spLangs?.let { it.setVisible(resolveMode() == DialogMode.LOGIN || resolveMode() == DialogMode.REGISTER) }
        // Huawei is toggled here but, unlike the other four buttons, it is neither counted nor
        // removed from the grid below.
        btFb.setVisible(PrefUI.facebookEnabled())
        btGoogle.setVisible(PrefUI.googleEnabled())
        btGooglePlay.setVisible(PrefUI.googlePlayEnabled)
        btVK.setVisible(PrefUI.vkEnabled())
        btHuawei.setVisible(PrefUI.huaweiEnabled)

        //manage socials GridLayout
        var btsNum = 0
        // btsNum counts enabled providers among Facebook, Google, Google Play and VK. Each
        // disabled button is removed from glSocials; removing a view that is already gone on a
        // later refresh does nothing.
        if (PrefUI.facebookEnabled()) btsNum++ else {
            glSocials?.removeView(
                btFb
            )
        }
        if (PrefUI.googleEnabled()) btsNum++ else {
            glSocials?.removeView(
                btGoogle
            )
        }
        if (PrefUI.googlePlayEnabled) btsNum++ else {
            glSocials?.removeView(
                btGooglePlay
            )
        }
        if (PrefUI.vkEnabled()) btsNum++ else {
            glSocials?.removeView(
                btVK
            )
        }

        // Example: with Facebook and VK enabled, btsNum is 2, so the grid becomes one row of three
        // columns and the spacer shows. With all four enabled or none, btsNum is 4 or 0, the
        // spacer is gone and the grid keeps its layout settings.
        if (btsNum in 1..3) {
            glSocials?.rowCount = 1
            glSocials?.columnCount = 3
            llSpacer?.visibility = View.VISIBLE
        } else {
            llSpacer?.visibility = View.GONE
        }


        // All texts are translated again on every refresh, so a change of language appears on the
        // next refresh.
        tvTitle.text =
            Localizer.translate("Account login")
        etEmail.hint =
            Localizer.translate("Enter e-mail")
        etPass.hint =
            Localizer.translate("Enter password")
        btLogOut.text =
            Localizer.translate("Log out")
        btLogin.text =
            Localizer.translate("Log in")
        btRegister.text =
            Localizer.translate("Create account")
        btGuest.text =
            Localizer.translate("Sign in as a guest")
        // The underline flag is ORed in so the other paint flags stay; tvAccount below replaces
        // its flags outright.
        btGuest.paintFlags =
            btGuest.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvForgotPassword.text =
            Localizer.translate("Forgot your password?")
        tvForgotPassword.paintFlags =
            tvForgotPassword.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        etPassConfirm.hint =
            Localizer.translate("Confirm password")
        btHaveAcc.text =
            Localizer.translate("Already have an account?")
        tvAuthBySocial.text =
            Localizer.translate("Log in with")
        btCreateAcc.text =
            Localizer.translate("Create account")
        // resolveMode() always returns one of three values, so exactly one of llFull and llShort
        // is visible.
        llFull
            .setVisible(resolveMode() == DialogMode.LOGIN || resolveMode() == DialogMode.REGISTER)
        llShort
            .setVisible(resolveMode() == DialogMode.LOGOUT)
        etPassConfirm
            .setVisible(resolveMode() == DialogMode.REGISTER)
        // In REGISTER the login button gives way to create-account, and btHaveAcc switches back.
        // btRegister is offered only on the LOGIN screen.
        btLogin
            .setHidden(resolveMode() == DialogMode.REGISTER)
        btCreateAcc
            .setVisible(resolveMode() == DialogMode.REGISTER)
        btRegister
            .setVisible(resolveMode() == DialogMode.LOGIN)
        btHaveAcc
            .setVisible(resolveMode() == DialogMode.REGISTER)
        tvForgotPassword
            .setHidden(PrefGame.forgotPasswordUrl.isNullOrBlank())
        // The guest button is hidden once the session is already a guest session.
        btGuest
            .setHidden(PrefSession.loginState() == LoginState.GUEST)

        tvAccount.text = "${Localizer.translate("Account")}: ${PrefSession.accountId()}"
        tvAccount.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        tvLoggedBy.text = "${Localizer.translate("Logged in by:")} ${PrefUser.loginProvider}"

        // The platform name is lowercased with Locale.ROOT so the label does not depend on the
        // device locale.
        tvVersion.text = "Nimbus 1.6.4-" + "gms".first() + "-" + PrefGame.platform().toString().lowercase(Locale.ROOT)

        // Only the REGISTER screen uses the registration wording; LOGIN and LOGOUT share the other
        // text.
        val authSignIn = when (resolveMode()) {
            DialogMode.REGISTER -> Localizer.translate("or register with your e-mail")
            else -> Localizer.translate("or use your e-mail")
        }
        tvAuthSignIn.text = authSignIn


    }

    /**
     * An explicit REGISTER wins. Otherwise, a GUEST or NONE session shows LOGIN, and any other
     * login state shows LOGOUT. Example: a user signed in through a provider with mode LOGIN sees
     * the LOGOUT screen, while a guest sees LOGIN with the guest button hidden.
     */
    private fun resolveMode(): DialogMode {
        return when {
            mode == DialogMode.REGISTER -> DialogMode.REGISTER
            PrefSession.loginState() == LoginState.GUEST -> DialogMode.LOGIN
            PrefSession.loginState() == LoginState.NONE -> DialogMode.LOGIN
            else -> DialogMode.LOGOUT
        }
    }

}
