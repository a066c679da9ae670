/*
 * Runs a one-time onboarding pager and then a splash animation that opens ActivityMap, ending the
 * process once that screen returns. The slide index doubles as saved progress under
 * "KEY_SPLASH_STEP", so a restart resumes the intro, or skips it once the index is past the last
 * slide. Permission requests go out from button clicks, and their outcome comes back through
 * onRequestPermissionsResult and activity-result callbacks into OnPermissionsListener, which moves
 * the pager forward or calls start(). All-files access is asked for separately on API 30 and up,
 * through a settings screen.
 */
package net.ralnetra.raysurvey.ui.splash

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.ImageButton
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.yariksoffice.lingver.Lingver
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActSplashBinding
import net.ralnetra.raysurvey.ui.main.ActivityMap
import net.ralnetra.raysurvey.ui.splash.adapter.ViewPagerAdapter
import net.ralnetra.raysurvey.utils.LocaleHelper
import net.ralnetra.raysurvey.utils.Prefs

/**
 * Acts as its own ViewPager listener, so swipes and programmatic scrolls both go through
 * onPageSelected, which keeps currentPage in step with the visible page.
 */
class ActSplash : AppCompatActivity(), ViewPager.OnPageChangeListener {
    private lateinit var adapter: ViewPagerAdapter
    private lateinit var binding: ActSplashBinding

    /**
     * Current slide index, saved as the splash step; 6 (below API 30) or 7 (API 30+) means one
     * past the last slide, so the intro is finished.
     */
    private var currentPage = 0

    /**
     * titles, descriptions and images are parallel lists indexed by slide, so all three must keep
     * the same length and order; index 3 is the storage-permission slide.
     */
    private val titles = arrayListOf(
        R.string.empty_text,
        R.string.intro_Language_title,
        R.string.intro_permissions_title,
        R.string.intro_storage_title,
        R.string.intro_setting_up_device_title,
        R.string.splash_start_app_title,
        R.string.splash_start_measure_title
    )
    private val descriptions = arrayListOf(
        R.string.intro_welcome_description,
        R.string.intro_Language_description,
        R.string.empty_text,
        R.string.intro_storage_description,
        R.string.intro_setting_up_device_description,
        R.string.splash_start_app_description,
        R.string.splash_start_measure_description
    )

    private val images = arrayListOf(
        R.drawable.ic_intro_welcome,
        R.drawable.ic_intro_language,
        R.drawable.ic_intro_permissions,
        R.drawable.ic_intro_storage_permission,
        R.drawable.ic_intro_settingup_device,
        R.drawable.ic_intro_start_app,
        R.drawable.ic_intro_start_measure
    )

    private var permissionsListener: OnPermissionsListener? = null

    /**
     * Both language buttons on slide 1 end here; the net move is one slide forward. From page 1,
     * setCurrentItem(0) sets currentPage to 0 through onPageSelected, and the two goNextSlide
     * calls then go to 1 and to 2, saving 2.
     */
    private fun setLocale(language: String) {
        LocaleHelper.persist(language)
        Prefs.putString("key_current_language", language)
        val lang = LocaleHelper.getLanguage(language)
        lang?.let { Lingver.getInstance().setLocale(this, lang.value, lang.country) }
        currentPage--
        binding.viewPager.setCurrentItem(currentPage, true)
        goNextSlide()
        goNextSlide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The instance started by onActivityResult carries this extra; it returns before
        // inflating, so binding is never touched in that case.
        if (intent.getBooleanExtra("EXIT", false)) {
            finishAndRemoveTask()
            Process.killProcess(Process.myPid())
            return
        }
        binding = ActSplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Below API 30 there is no all-files access, so the storage slide is dropped from all
        // three lists, and every later slide moves down one index; the button and label branches
        // below depend on this shift.
        if (Build.VERSION.SDK_INT < 30) {
            titles.removeAt(3)
            descriptions.removeAt(3)
            images.removeAt(3)
        }

        adapter =
            ViewPagerAdapter(
                this,
                pageImageResId = images,
                pageText = descriptions,
                pageTitle = titles
            )
        currentPage = Prefs.getInt("KEY_SPLASH_STEP")

        // Runs only after the system reports every requested permission granted. From the finished
        // state it either starts, or first asks for all-files access; on an intro slide it just
        // advances.
        permissionsListener = object : OnPermissionsListener {
            override fun permissionsGranted() {
                if (currentPage >= 6) {
                    if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
                        start()
                    } else {
                        requestAllFilesAccessPermission()
                    }
                } else
                    goNextSlide()
            }

            override fun storagePermissionGranted() {
                goNextSlide()
            }
        }

        // Saved step past the last slide means the intro was completed earlier. If permissions are
        // still missing, the callback is not used; start() then comes through permissionsGranted
        // instead.
        if ((currentPage == 6 && Build.VERSION.SDK_INT < 30) || currentPage == 7) {
            binding.introContainer.visibility = View.GONE

            checkPermissions(false) {
                start()
            }
        } else {

            binding.viewpagerDots.let { adapter.initDots(it) }
            binding.viewPager.adapter = adapter
            binding.viewPager.offscreenPageLimit = 0
            binding.viewPager.addOnPageChangeListener(this)

            binding.viewPager.currentItem = currentPage

            binding.btnNext.setOnClickListener {
                // Cases follow the shifted indices; for example below API 30, case 3 is the device
                // set-up slide, and since storagePermissionGranted is false it reaches the final
                // else and just advances.
                when (currentPage) {
                    0 -> goNextSlide()
                    1 -> setLocale(LocaleHelper.Languages.Persian.value)
                    2 -> {
                        checkPermissions(true) {
                            if (it) {
                                goNextSlide()
                            }
                        }
                    }
                    3 -> {
                        if (storagePermissionGranted) {
                            goNextSlide()
                        } else if (Build.VERSION.SDK_INT >= 30) {
                            val intent =
                                Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION")
                            storageResult.launch(intent)
                        } else {
                            goNextSlide()
                        }
                    }
                    4 -> goNextSlide()
                    // Below API 30, slide 5 is the last one, so the step is pushed to 6 (the
                    // finished marker) before starting; on API 30+ slide 6 does the same with 7.
                    5 -> {
                        if (Build.VERSION.SDK_INT < 30) {
                            currentPage++
                            Prefs.putInt("KEY_SPLASH_STEP", currentPage)
                            start()
                        } else
                            goNextSlide()
                    }
                    6 -> {
                        currentPage += 1
                        Prefs.putInt("KEY_SPLASH_STEP", currentPage)
                        start()
                    }
                }
            }

            // On slide 1 the back button selects English instead of going back, which moves
            // forward like the Persian choice.
            binding.btnPrev.setOnClickListener {
                if (currentPage == 1)
                    setLocale(LocaleHelper.Languages.English.value)
                else {
                    currentPage--
                    binding.viewPager.setCurrentItem(currentPage, true)
                }
            }
        }
    }

    /**
     * result is only called with true, and only when nothing is missing; if any permission is
     * absent the whole array is requested and the answer arrives in onRequestPermissionsResult,
     * not here.
     */
    private fun checkPermissions(isSlide: Boolean, result: (result: Boolean) -> Unit) {
        // API 31 and up adds the two Bluetooth runtime permissions to the same list.
        val permission: Array<String> = if (Build.VERSION.SDK_INT >= 31) {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )
        } else {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
            )
        }

        for (p in permission) {
            if (ActivityCompat.checkSelfPermission(this@ActSplash, p) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this@ActSplash, permission, 0)
                return
            }
        }
        // Slide use (isSlide true) skips the all-files check, since slide 3 handles it; the resume
        // and start paths require it on API 30+.
        if (!isSlide && Build.VERSION.SDK_INT >= 30) {
            if (!Environment.isExternalStorageManager()) {
                requestAllFilesAccessPermission()
            } else result(true)
        } else {
            result(true)
        }
    }

    /**
     * Set only when a return from the storage settings screen finds all-files access granted; the
     * dialog's OK button clears it again.
     */
    private var storagePermissionGranted = false

    /**
     * The dialog cannot be cancelled, and grantAllFiles reruns checkPermissions(false) on return,
     * so while access stays denied the dialog comes back each time.
     */
    private fun requestAllFilesAccessPermission() {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.guide)
            .setMessage(R.string.storage_all_permission)
            .setPositiveButton(R.string.ok) { _, _ ->
                storagePermissionGranted = false
                val intent = Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION")

                grantAllFiles.launch(intent)
            }
            .setCancelable(false)
        dialog.show()
    }

    /**
     * Return from the storage screen opened on slide 3; the constant routes onActivityResult to
     * the storage branch.
     */
    private val storageResult = registerForActivityResult(
        StartActivityForResult()
    ) {
        onActivityResult(ALL_FILES_ACCESS_PERMISSION)
    }

    /**
     * Return from ActivityMap; passing 0 selects the exit branch of onActivityResult.
     */
    private val splashResult = registerForActivityResult(StartActivityForResult()) {
        onActivityResult(0)
    }

    /**
     * Any value other than ALL_FILES_ACCESS_PERMISSION restarts this activity in a cleared task,
     * hidden from recents, with "EXIT" set, and that new instance removes the task and kills the
     * process.
     */
    private fun onActivityResult(result: Int) {
        if (result == ALL_FILES_ACCESS_PERMISSION) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    storagePermissionGranted = true
                    permissionsListener?.storagePermissionGranted()
                }
            }
        } else {
            val intent = Intent(this, ActSplash::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            )
            intent.putExtra("EXIT", true)
            startActivity(intent)
        }
    }

    private val grantAllFiles =
        registerForActivityResult(StartActivityForResult()) {
            checkPermissions(false) {
                start()
            }
        }

    /**
     * Hides the pager, shows the splash views, and opens ActivityMap after two seconds; the
     * coroutine lives in lifecycleScope, so the launch is cancelled if the activity is destroyed
     * first.
     */
    internal fun start() {
        binding.introContainer.visibility = View.GONE
        binding.clBack.visibility = View.VISIBLE
        binding.motion.visibility = View.VISIBLE
        binding.motionCopyRight.visibility = View.VISIBLE
        lifecycleScope.launch {
            delay(2000)
            val intent = Intent(
                this@ActSplash,
                ActivityMap::class.java
            )
            splashResult.launch(intent)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // requestCode is not checked, so every permission answer reaches the same listener.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty grantResults array means the request was interrupted, so it counts as a denial.
        val error = grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }

        if (error)
            showWarningDialog()
        else {
            permissionsListener?.permissionsGranted()
        }
    }

    /**
     * The OK button sends the user to this app's settings page, or to the app list if that screen
     * cannot be opened, and then finishes the activity, so the user must relaunch after granting.
     */
    private fun showWarningDialog() {
        val dialog = CustomDialog(
            mContext = this,
            dialogMode = CustomDialog.DialogMode.ALERT,
            titleResId = R.string.permission_error
        )

        dialog.addItem(
            ItemTextView(getString(R.string.allow_app_permissions))
        )
        dialog.addItem(
            ItemButtons(
                getString(R.string.ok),
                listener = {
                    if (it.id == R.id.item_btn1) {
                        try {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.parse("package:$packageName")
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                            startActivity(intent)
                        }
                        dialog.dismiss()
                        finish()
                    }
                }
            )
        )

        dialog.show()
    }

    /**
     * No upper bound check; callers advance only from slides that have a next page, and the
     * finished markers are set directly instead.
     */
    internal fun goNextSlide() {
        currentPage++
        binding.viewPager.setCurrentItem(currentPage, true)
        Prefs.putInt("KEY_SPLASH_STEP", currentPage)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * Also runs for user swipes, so currentPage follows the page actually shown.
     */
    override fun onPageSelected(position: Int) {
        currentPage = position
        //region dot navigation
        for (i in 0..adapter.count) {
            binding.viewpagerDots.findViewWithTag<ImageButton>(i)?.isSelected = false
        }
        binding.viewpagerDots.findViewWithTag<ImageButton>(position)?.isSelected = true
        //endregion

        if (position == 0 || (position == 5 && Build.VERSION.SDK_INT < 30) || position == 6) {
            binding.btnPrev.visibility = View.GONE
        } else {
            binding.btnPrev.visibility = View.VISIBLE
        }
        // Labels follow the shifted indices: on API 30+ slide 3 asks for storage access, so it
        // shows Allow, and slide 5 shows Start only below API 30, where it is the last slide.
        when (position) {
            1 -> {
                binding.btnNext.text = getString(R.string.persian)
                binding.btnPrev.text = getString(R.string.english)
            }
            2 -> {
                binding.btnNext.text = getString(R.string.allow)
                binding.btnPrev.text = getString(R.string.previous)
            }
            3 -> {
                binding.btnNext.text =
                    if (Build.VERSION.SDK_INT >= 30)
                        getString(R.string.allow)
                    else
                        getString(R.string.next)
                binding.btnPrev.text = getString(R.string.previous)
            }
            5 -> {
                if (Build.VERSION.SDK_INT >= 30) {
                    binding.btnNext.text = getString(R.string.next)
                } else {
                    binding.btnNext.text =
                        getString(R.string.start)
                }
                binding.btnPrev.text =
                    getString(R.string.previous)
            }
            // The back button is hidden on this slide, so only the next label is set.
            6 -> {
                binding.btnNext.text = getString(R.string.start)
            }
            else -> {
                binding.btnNext.text = getString(R.string.next)
                binding.btnPrev.text = getString(R.string.previous)
            }
        }
    }

    /**
     * permissionsGranted fires after every requested permission is granted;
     * storagePermissionGranted fires after the return from settings finds all-files access active.
     */
    interface OnPermissionsListener {
        fun permissionsGranted()
        fun storagePermissionGranted()
    }

    companion object {
        /**
         * Used only as a tag that tells onActivityResult the call came from the storage settings
         * screen.
         */
        const val ALL_FILES_ACCESS_PERMISSION = 4
    }
}
