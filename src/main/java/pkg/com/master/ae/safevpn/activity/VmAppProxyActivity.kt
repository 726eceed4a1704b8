/*
 * Shows the installed apps that request internet access and lets the user pick which package names
 * go into ServiceStore.accessControlPackages. main() builds the views, loads the saved selection,
 * queues a LoadApps request and then runs onReceive(), which takes requests from the channel one
 * at a time. Clicks in the full list, the search list and the select-all row change the shared
 * selected set and queue UpdateAccessControlPackages, so store writes happen inside that loop
 * rather than in the click handlers. On the first visit every listed app starts selected.
 */
package pkg.com.master.ae.safevpn.activity

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.service.store.ServiceStore
import com.kyleduo.switchbutton.SwitchButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.adapter.VmAppProxyAdapter
import pkg.com.master.ae.safevpn.model.AppInfo
import pkg.com.master.ae.safevpn.utils.setOnKeyboardOpenOrClose
import pkg.com.master.ae.safevpn.utils.throttleClicks
import pkg.com.master.ae.safevpn.utils.toAppInfo

class VmAppProxyActivity : VmBaseActivity() {
    /**
     * Unbounded, so trySend from click handlers is not refused for lack of space, and requests are
     * served in the order sent.
     */
    val requests = Channel<Request>(Channel.UNLIMITED)

    /**
     * Package names the user has chosen, read by the adapters and the select-all logic; initView
     * replaces it with a mutable copy of the stored set.
     */
    var selected: MutableSet<String> = LinkedHashSet()
    /**
     * Every app from the last loadApps run; updateUi refills it in place and performSearch filters
     * it.
     */
    val allApps: MutableList<AppInfo> = mutableListOf()


    val adapter: VmAppProxyAdapter =
        VmAppProxyAdapter(allApps, this, selected, object : VmAppProxyAdapter.AdapterListener {
            // After a row is toggled, the select-all switch is worked out again from the whole
            // list and a save is queued.
            override fun onItemClicked(position: Int) {
                findViewById<SwitchButton>(R.id.switch_button_all_app).isChecked =
                    isAllApps(allApps)
                requests.trySend(Request.UpdateAccessControlPackages)
            }
        })

    /**
     * The order matters: initView queues LoadApps before onReceive starts draining the channel,
     * and the loop then runs until the scope stops being active.
     */
    override suspend fun main() {
        setContentView(R.layout.activity_app_proxy)
        initView()
        onReceive()
    }

    suspend fun updateAccessControlPackages() {
        val store = ServiceStore(this)
        // A copy taken on main, where the toggles change the set; IO saves only the copy.
        val packages = selected.toSet()
        withContext(Dispatchers.IO) {
            store.accessControlPackages = packages
        }
    }

    /**
     * Wires up the views, reads the saved selection on IO, registers a save for when the scope
     * ends and queues the first app load; the loading row stays visible until updateUi hides it.
     */
    @SuppressLint("NotifyDataSetChanged")
    suspend fun initView() {
        findViewById<LinearLayout>(R.id.loading_state_ll).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.apps_using_vpn)
        findViewById<RelativeLayout>(R.id.rlStart).throttleClicks {
            finish()
        }
        findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@VmAppProxyActivity)
            adapter = this@VmAppProxyActivity.adapter
        }

        findViewById<ConstraintLayout>(R.id.cl_all_app).throttleClicks {
            val allAppSwitch = findViewById<SwitchButton>(R.id.switch_button_all_app)
            // A checked switch means everything is selected. Turning it off empties the set, and
            // turning it on fills the set from allApps, so 40 loaded apps give 40 package names.
            if (allAppSwitch.isChecked) {
                allAppSwitch.isChecked = false
                this@VmAppProxyActivity.selected.clear()
            } else {
                allAppSwitch.isChecked = true
                addAllApps(allApps)
            }
            this@VmAppProxyActivity.adapter.updateAdapter(selected)
            requests.trySend(Request.UpdateAccessControlPackages)
        }

        findViewById<ImageView>(R.id.iv_search_clear).throttleClicks(500L) {
            findViewById<EditText>(R.id.et_search).setText("")
        }

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty query brings back the full list and the select-all row, while any text
                // swaps in the search list and shows the clear button.
                if (findViewById<EditText>(R.id.et_search).text.toString().isEmpty()) {
                    findViewById<ImageView>(R.id.iv_search_clear).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.search_list).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.cl_all_app).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_search_clear).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.search_list).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.list).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_all_app).visibility = View.GONE
                }
                // The search also runs on empty text, although the search list is hidden in that
                // case.
                performSearch(findViewById<EditText>(R.id.et_search).text.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Tapping the search area makes the field focusable and opens the keyboard; the listener
        // below drops focus again when the keyboard closes.
        findViewById<ConstraintLayout>(R.id.clFocus).setOnClickListener {
            val editText = findViewById<EditText>(R.id.et_search)
            editText.isFocusableInTouchMode = true
            editText.requestFocus()
            showSoftKeyboard()
        }


        findViewById<ConstraintLayout>(R.id.cl_root).setOnKeyboardOpenOrClose { isOpen ->
            if (!isOpen) {
                findViewById<EditText>(R.id.et_search).clearFocus()

            }
        }

        val store = ServiceStore(this@VmAppProxyActivity)

        selected = withContext(Dispatchers.IO) {
            store.accessControlPackages.toMutableSet()
        }

        // Persist the selection when the activity scope ends
        defer {
            withContext(Dispatchers.IO) {
                store.accessControlPackages = selected
            }
        }
        requests.send(Request.LoadApps)
    }

    /**
     * Each call builds a new adapter over the apps whose package name contains the query, ignoring
     * case. It is handed the same selected set, so toggles there change the selection the main
     * list shows.
     */
    fun performSearch(query: String) {
        val searchList = allApps.filter { appInfo ->
            appInfo.packageName.contains(query, ignoreCase = true)
        }
        val searchAdapter =
            VmAppProxyAdapter(searchList, this, selected, object : VmAppProxyAdapter.AdapterListener {
                override fun onItemClicked(position: Int) {
                    // This checks allApps rather than the filtered list, so the switch reflects
                    // the whole selection.
                    findViewById<SwitchButton>(R.id.switch_button_all_app).isChecked =
                        isAllApps(allApps)
                    requests.trySend(Request.UpdateAccessControlPackages)
                }
            })
        findViewById<RecyclerView>(R.id.search_list).apply {
            layoutManager =
                LinearLayoutManager(this@VmAppProxyActivity)
            adapter = searchAdapter
        }
    }

    suspend fun onReceive() {
        // The select has a single clause, and each request is handled to completion before the
        // next one is taken, so a save never overlaps a load.
        while (isActive) {
            select<Unit> {
                requests.onReceive {
                    when (it) {
                        Request.LoadApps -> updateUi(loadApps())
                        Request.UpdateAccessControlPackages -> updateAccessControlPackages()
                    }
                }
            }
        }
    }

    /**
     * isAppProxyAct records that the screen has loaded once. The first load selects every app, and
     * later loads keep the stored selection.
     */
    fun updateUi(r: List<AppInfo>) {
        val store = ServiceStore(this@VmAppProxyActivity)
        if (!store.isAppProxyAct) {
            addAllApps(r)
        }
        allApps.clear()
        allApps.addAll(r)
        findViewById<LinearLayout>(R.id.loading_state_ll).visibility = View.GONE
        store.isAppProxyAct = true
        // all() on an empty list is true, so with no loaded apps the switch shows as checked.
        findViewById<SwitchButton>(R.id.switch_button_all_app).isChecked = isAllApps(r)
        adapter.updateAdapter(selected)
    }

    /**
     * Runs on IO. GET_PERMISSIONS fills requestedPermissions for the INTERNET check, and packages
     * whose list is null are dropped. This app is left out, while the package named android is
     * kept.
     */
    suspend fun loadApps(): List<AppInfo> = withContext(Dispatchers.IO) {
        val pm = packageManager

        val packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)

        val internet = android.Manifest.permission.INTERNET
        packages.asSequence()
            .filter { it.packageName != packageName }
            .filter { it.packageName == "android" || it.requestedPermissions?.contains(internet) ?: false }
            // System apps are always included
            .filter { true || !isSystemApp(it) }
            .map { it.toAppInfo(pm) }
            .toList()
    }

    fun isSystemApp(pi: PackageInfo): Boolean {
        // True when the FLAG_SYSTEM bit is set in the application flags.
        return (pi.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
    }

    fun isAllApps(r: List<AppInfo>): Boolean {
        return r.all { selected.contains(it.packageName) }
    }

    /**
     * Replaces the selection with every package name in r rather than merging into it.
     */
    fun addAllApps(r: List<AppInfo>) {
        selected.clear()
        selected.addAll(r.map { it.packageName })
    }

    sealed class Request {
        object LoadApps : Request()
        object UpdateAccessControlPackages : Request()
    }

    /**
     * toggleSoftInput flips the keyboard's current state, here with no show flags and
     * HIDE_NOT_ALWAYS.
     */
    fun showSoftKeyboard() {
        val imm = (getSystemService(INPUT_METHOD_SERVICE)) as InputMethodManager
        imm.toggleSoftInput(
            0,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }
}
