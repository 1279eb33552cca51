/*
 * Runs one voice-command session at a time from a single shared instance. start registers for
 * navigation broadcasts, binds VoiceAssistantService, and either plays an opening prompt or begins
 * listening. When the recognizer reports ready, the saved recording is transcribed and
 * RecognitionCallback hands the text to handleUtterance. The state field follows the listening and
 * transcribing stages, and mode decides whether an utterance is matched as a command or as a
 * choice among search results. A matched command or reply either ends the session with stop or
 * keeps it running; a destination search keeps it running silently until the result broadcast
 * arrives.
 */
package cn.talravan.voiceassistant;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cn.talravan.hondahack.MyApplication;
import cn.talravan.hondahack.NativeBridge;
import cn.talravan.hondahack.R;
import cn.talravan.hondahack.LicenseManager;
import cn.talravan.utils.DebugLog;
import cn.talravan.utils.InstalledAppIndex;
import cn.talravan.utils.ToastUtils;
import cn.talravan.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The same object is the receiver registered in start and the connection passed to bindService, so
 * stop undoes both against it.
 */
public final class VoiceAssistant extends BroadcastReceiver
        implements ServiceConnection, VoiceAssistantService.CancelListener {
    /**
     * Set back to null by release; the next getInstance then builds a fresh object with every
     * field at its default.
     */
    private static VoiceAssistant instance = null;
    SpeechRecognizer recognizer;
    RecordingTranscriber transcriber;
    VoiceAssistantService service;
    JSONArray poiList;
    /**
     * running turns true only at the end of start and false at the top of stop. resumeOrStop,
     * handleUtterance and RecognitionCallback.onResult check it, so callbacks that land after stop
     * do nothing.
     */
    boolean running = false, bound = false;
    // 0: idle, 1: listening, 2: transcribing
    int state = 0;
    Handler handler = new Handler();
    /**
     * When true, start skips the opening prompt and calls startRecognizer directly.
     */
    public boolean simulateButtonDown = false;
    // 0: command matching, 1: waiting for search results, 2: choosing a search result
    int mode = 0;
    /**
     * Posted 10 s after listening begins; RecognizerCallback.onReady and stopRecognizer remove it.
     */
    Runnable listeningTimeoutTask = new SignalTimeoutTask(this);
    /**
     * Posted 30 s after transcription begins; both RecognitionCallback methods and
     * cancelTranscription remove it.
     */
    Runnable transcriptionTimeoutTask = new ProcessingTimeoutTask(this);
    Runnable simulationTask = new PollingTask(this);


    /**
     * Anchored at the end, so 你好 or 您好 must close the utterance, with an optional 吗 after it.
     */
    final String greetingPattern = "(你好|您好)吗?$";
    final String insultPattern = "(你妈|尼玛|草泥马|他妈|妈的|傻逼|SB|二逼|蠢猪|蠢驴|蠢货|贱逼|贱货|贱人|日你|操你|你妹|死吧)";
    final String goodbyePattern = "(拜拜|再见|退出|退下)";
    /**
     * Must match the whole utterance, so a longer sentence containing 滚 falls through to later
     * patterns.
     */
    final String scoldPattern = "^(滚|滚蛋|滚吧|快滚|[你]?[快]?[给]?[我|爷]?滚[蛋|吧]?)$";
    final String siriPattern = "(?i)(siri)";
    final String questionPattern = "(.+吗)$";

    /**
     * Static, so it outlives release; entries are added only while the enable_test preference is
     * on.
     */
    static ArrayList<String> history;

    private VoiceAssistant() { }

    public static VoiceAssistant getInstance() {
        if(instance == null) instance = new VoiceAssistant();
        return instance;
    }

    public static void release() {
        // Stopping first unregisters the receiver and unbinds the service; dropping the reference
        // alone would leave both attached.
        if(instance != null && instance.isRunning()) {
            DebugLog.writeLog("VoiceAssistant.releaseInstance: release before stop");
            instance.stop();
        }
        instance = null;
    }

    /**
     * Before the service connects this only stores the value, and onServiceConnected pushes it
     * across.
     */
    public void setState(int state) {
        this.state = state;
        if(this.service != null) this.service.setState(state);
    }

    void playRandomPromptWithCallback(SystemUtils.PlaybackCallback callback, int... rawResources) {
        // Math.random() lies in [0, 1), so with three resources 0.7 gives index 2 and the cast
        // never reaches the length. An empty list leaves index at -1 and nothing plays.
        int index = -1;
        if(rawResources.length == 1) index = 0;
        else if(rawResources.length > 0) index = (int)(Math.random() * rawResources.length);
        if(index >= 0) SystemUtils.playRawResourceWithCallback(MyApplication.getContext(), rawResources[index], callback);
    }

    void playRandomPrompt(int... rawResources) {
        playRandomPromptWithCallback(null, rawResources);
    }

    /**
     * Takes everything after the first 打开 or 运行, minus leading whitespace, as the app name. It
     * returns true whenever the verb matches, whether or not the app is found, so handleUtterance
     * tries nothing further.
     */
    boolean handleOpenApp(String utterance) {
        Pattern pattern = Pattern.compile("(?:打开|运行)\\s*(.+)");
        Matcher matcher = pattern.matcher(utterance);
        if (matcher.find()) {
            String appName = matcher.group(1);
            DebugLog.writeLog(appName);
            InstalledAppIndex index = InstalledAppIndex.getInstance();
            index.loadInstalledApps();
            String packageName = index.findPackageName(appName, false);
            if (packageName != null) {
                stop();
                playRandomPrompt(R.raw.voice_assistant_okay);
                InstalledAppIndex.launchApp(packageName);
            }
            else {
                InstalledAppIndex.resetInstance();
                this.playPromptThenRestart(R.raw.voice_assistant_app_not_found);
            }
            return true;
        }
        return false;
    }

    /**
     * Lists at most the last five entries, each numbered by its position in the whole list and
     * separated by newlines, with none after the last. With seven entries the lines run from 3. to
     * 7.
     */
    public String getHistory() {
        StringBuilder builder = new StringBuilder();
        if(VoiceAssistant.history != null) {
            for(int i = Math.max(0, VoiceAssistant.history.size() - 5); i < VoiceAssistant.history.size(); i++) {
                builder.append(i + 1);
                builder.append(". ");
                builder.append(VoiceAssistant.history.get(i));
                if(i < VoiceAssistant.history.size() - 1) builder.append("\n");
            }
        }
        return builder.toString();
    }
    void setMode(int mode) { this.mode = mode; }

    /**
     * Leaves the session running, whereas every playRandomPrompt call in this class is paired with
     * stop.
     */
    void playPromptThenRestart(int... rawResources) {
        this.playRandomPromptWithCallback(new ProcessingCallback(this),
                rawResources);
    }

    /**
     * Rules are tried in order and the first match wins. handleUtterance calls this before its
     * goodbye check, so 退出导航 ends navigation instead of being taken as a goodbye because of 退出.
     */
    boolean handleNavigation(String utterance) {
        // search
        Pattern pattern = Pattern.compile("(?:导航带我去|导航去|导航到|带我去|带我到|我要去|前往|^去|^到)(.+)");
        Matcher matcher = pattern.matcher(utterance);
        if(matcher.find()) {
            String keyword = matcher.group(1);
            DebugLog.writeLog(keyword);
            // While mode is 1, handleUtterance ignores speech and onReceive accepts the
            // search-result broadcast.
            setMode(1);
            NativeBridge.navigateTo(MyApplication.getContext(), keyword);
            return true;
        }
        // go home
        pattern = Pattern.compile("(回家)");
        matcher = pattern.matcher(utterance);
        if(matcher.find()) {
            NativeBridge.goHome(MyApplication.getContext());
            playRandomPrompt(R.raw.nav_go_home);
            stop();
            return true;
        }
        // Because this rule catches it first, 打开路线 never reaches handleOpenApp as an app name.
        pattern = Pattern.compile("(打开|开启|进入|切换|显示|查看).*(?:全览|全景|全程|预览|路线)");
        matcher = pattern.matcher(utterance);
        if(matcher.find()) {
            playPromptThenRestart(R.raw.voice_assistant_okay);
            NativeBridge.setRouteOverview(MyApplication.getContext(), 0);
            return true;
        }
        pattern = Pattern.compile("(关闭|退出|隐藏).*(?:全览|全景|全程|预览|路线)");
        matcher = pattern.matcher(utterance);
        if(matcher.find()) {
            playPromptThenRestart(R.raw.voice_assistant_okay);
            NativeBridge.setRouteOverview(MyApplication.getContext(), 1);
            return true;
        }

        pattern = Pattern.compile("(?:切换).*(主路)");
        matcher = pattern.matcher(utterance);
        if(matcher.find()) {
            playPromptThenRestart(R.raw.voice_assistant_okay);
            NativeBridge.switchRoadType(MyApplication.getContext(), 0);
            return true;
        }
        pattern = Pattern.compile("(?:切换).*(辅路)");
        matcher = pattern.matcher(utterance);
        if(matcher.find()) {
            playPromptThenRestart(R.raw.voice_assistant_okay);
            NativeBridge.switchRoadType(MyApplication.getContext(), 1);
            return true;
        }

        pattern = Pattern.compile("(退出|结束|关闭|停止).*(?:导航)");
        matcher = pattern.matcher(utterance);
        if(matcher.find()) {
            playPromptThenRestart(R.raw.voice_assistant_okay);
            NativeBridge.exitNavigation(MyApplication.getContext());
            return true;
        }
        return false;
    }

    public boolean isQqMusicInstalled() {
        return InstalledAppIndex.isAppInstalled("com.tencent.qqmusiccar");
    }

    /**
     * Three shapes are tried in turn. 播放A的B gives artist A and song B. 播放A的歌 gives only artist A,
     * because the first pattern bars 歌 right after 的. Anything else after the verb is the song.
     * The greedy group takes the last usable 的, so 播放A的B的C yields artist A的B and song C.
     */
    boolean handleMusicRequest(String utterance) {
        Pattern pattern = Pattern.compile("(?:播放一首|播放|来一首|来首|我想听|我要听)(.+)的([^歌].*)");
        Matcher matcher = pattern.matcher(utterance);
        String artist = null;
        String song = null;
        if(matcher.find()) {
            artist = matcher.group(1);
            song = matcher.group(2);
            DebugLog.writeLog(String.format("artist: %s, song: %s", artist, song));
        } else {
            // artist
            pattern = Pattern.compile("(?:播放一首|播放|来一首|来首|我想听|我要听)(.+)的歌");
            matcher = pattern.matcher(utterance);
            if (matcher.find()) {
                artist = matcher.group(1);
                DebugLog.writeLog(String.format("artist: %s", artist));
            }
            else {
                // song
                pattern = Pattern.compile("(?:播放一首|播放|来一首|来首|我想听|我要听)(.+)");
                matcher = pattern.matcher(utterance);
                if (matcher.find()) {
                    song = matcher.group(1);
                    DebugLog.writeLog(String.format("song: %s", song));
                }
            }
        }
        if(artist != null || song != null) {
            stop();
            if(!isQqMusicInstalled()) playRandomPrompt(R.raw.voice_assistant_qqmusiccar_not_installed);
            else {
                StringBuilder builder = new StringBuilder();
                if(artist != null) builder.append(artist);
                if(song != null) {
                    // The Java literal is a backslash then a space, so artist A with song B is
                    // sent as A\ B.
                    if(artist != null) builder.append("\\ ");
                    builder.append(song);
                }
                NativeBridge.searchMusic(MyApplication.getContext(), builder.toString());
            }
            return true;
        }
        return false;
    }

    /**
     * Only the first numeral counts: one Chinese numeral from 一 to 十, or a run of ASCII digits.
     * 第三个 gives index 2, 十二 stops at 十 for index 9, and 0 becomes -1 and takes the out-of-range
     * prompt. A valid pick ends the session; other outcomes keep it running.
     */
    void handleSelectPoi(String utterance) {
        Pattern pattern = Pattern.compile("([一二三四五六七八九十]|[0-9]+)");
        Matcher matcher = pattern.matcher(utterance);
        if (matcher.find()) {
            String number = matcher.group(1);
            DebugLog.writeLog(number);
            int selected = -1;
            if(Character.isDigit(number.charAt(0))) selected = Integer.parseInt(number);
            else selected = chineseNumeralToInt(number);
            selected -= 1;
            DebugLog.writeLog("user selected: " + selected);
            if(selected >= 0 && selected < this.poiList.length()) {
                playRandomPrompt(R.raw.nav_planning_route);
                try {
                    // A missing key or wrong type in the entry is only logged, and the session
                    // still stops.
                    JSONObject object = (JSONObject)this.poiList.get(selected);
                    String name = object.getString("name");
                    double longitude = object.getDouble("longitude");
                    double latitude = object.getDouble("latitude");
                    NativeBridge.navigateToPoi(MyApplication.getContext(), name, longitude, latitude);
                }
                catch (Exception e) { DebugLog.writeLog("parse poi" + e.toString()); }
                this.stop();
            }
            else this.playPromptThenRestart(R.raw.nav_poi_index_out_of_range);
        }
        else this.playPromptThenRestart(R.raw.nav_prompt_to_select_poi_guide);
    }

    public boolean isRunning() { return this.running; }

    /**
     * Anything else, including null, gives 0, which handleSelectPoi turns into index -1.
     */
    int chineseNumeralToInt(String numeral) {
        if(numeral != null) {
            switch(numeral) {
                case "一": return 1;
                case "二": return 2;
                case "三": return 3;
                case "四": return 4;
                case "五": return 5;
                case "六": return 6;
                case "七": return 7;
                case "八": return 8;
                case "九": return 9;
                case "十": return 10;
                default: break;
            }
        }
        return 0;
    }

    /**
     * Runs after the recognizer has stopped: a positive active count moves on to transcription,
     * and zero or less ends the session.
     */
    void resumeOrStop() {
        if (this.running) {
            if (this.recognizer.getActiveCount() > 0)
                startRecording();
            else this.stop();
        }
    }

    /**
     * In mode 0 the order settles overlaps: commands first, then greeting, goodbye, scold, insult,
     * Siri and question replies, and a guide prompt when nothing matches. 你好吗 therefore gets a
     * greeting reply, since greetingPattern is tried before questionPattern. Mode 1 ignores the
     * utterance, and mode 2 treats it as a result choice.
     */
    void handleUtterance(String utterance) {
        if(!this.running) return;
        boolean enableTest = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext())
                .getBoolean("enable_test", false);
        // Recording happens before any check, so empty strings and null are kept too.
        if(enableTest) {
            if(VoiceAssistant.history == null) VoiceAssistant.history = new ArrayList<>();
            VoiceAssistant.history.add(utterance);
        }
        if (utterance == null || utterance.isEmpty()) {
            playPromptThenRestart(R.raw.voice_assistant_no_voice);
            return;
        }
        if(!LicenseManager.isProUnlocked(MyApplication.getContext(), true)) {
            playRandomPrompt(R.raw.voice_assistant_not_pro);
            stop();
            return;
        }
        DebugLog.writeLog(utterance);
        // match commands
        if(mode == 0) {
            if(handleNavigation(utterance)) return;
            if(handleMusicRequest(utterance)) return;
            if (handleOpenApp(utterance))
                return;
            Pattern pattern = Pattern.compile(greetingPattern);
            Matcher matcher = pattern.matcher(utterance);
            if(matcher.find()) {
                playPromptThenRestart(R.raw.voice_assistant_hello_answer1,
                        R.raw.voice_assistant_hello_answer2);
                return;
            }
            pattern = Pattern.compile(goodbyePattern);
            matcher = pattern.matcher(utterance);
            if(matcher.find()) {
                playRandomPrompt(R.raw.voice_assistant_bye1,
                        R.raw.voice_assistant_bye2);
                stop();
                return;
            }
            // A scold must be the whole utterance and ends the session, while an insult anywhere
            // gets a reply and keeps the session running.
            pattern = Pattern.compile(scoldPattern);
            matcher = pattern.matcher(utterance);
            if(matcher.find()) {
                playRandomPrompt(R.raw.voice_assistant_get_away1,
                        R.raw.voice_assistant_get_away2);
                stop();
                return;
            }
            pattern = Pattern.compile(insultPattern);
            matcher = pattern.matcher(utterance);
            if(matcher.find()) {
                playPromptThenRestart(R.raw.voice_assistant_bad_words_answer1,
                        R.raw.voice_assistant_bad_words_answer2,
                        R.raw.voice_assistant_bad_words_answer3,
                        R.raw.voice_assistant_bad_words_answer4);
                return;
            }
            pattern = Pattern.compile(siriPattern);
            matcher = pattern.matcher(utterance);
            if(matcher.find()) {
                playPromptThenRestart(R.raw.voice_assistant_siri1,
                        R.raw.voice_assistant_siri2);
                return;
            }

            pattern = Pattern.compile(questionPattern);
            matcher = pattern.matcher(utterance);
            if(matcher.find()) {
                playPromptThenRestart(R.raw.voice_assistant_question_answer1,
                        R.raw.voice_assistant_question_answer2,
                        R.raw.voice_assistant_question_answer3);
                return;
            }

            playPromptThenRestart(R.raw.voice_assistant_guide1,
                    R.raw.voice_assistant_guide2,
                    R.raw.voice_assistant_guide_funny);
        }
        else if(mode == 2) handleSelectPoi(utterance);
    }

    void deleteRecording() {
        File recordingFile = new File("/sdcard/HondaHack/recording.mp3");
        if(recordingFile.exists()) recordingFile.delete();
    }

    /**
     * A second call while running returns at once, so the receiver is registered only once per
     * session. State and mode are reset before binding, and the stored state is sent to the
     * service when it connects.
     */
    public void start() {
        // already started
        if(this.running) return;
        DebugLog.writeLog("VoiceAssistant.start");
        this.setState(0);
        this.setMode(0);
        Context context = MyApplication.getContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AUTONAVI_STANDARD_BROADCAST_SEND");
        context.registerReceiver(this, intentFilter);
        context.bindService(new Intent(context, VoiceAssistantService.class), this, Context.BIND_AUTO_CREATE);
        // Set as soon as the bind is requested, not on connection, so stop unbinds even if
        // onServiceConnected never ran.
        bound = true;
        this.running = true;
        if(this.simulateButtonDown) startRecognizer();
        else playPromptThenRestart(R.raw.voice_assistant1, R.raw.voice_assistant2);
    }
    /**
     * Transcription starts only if the recording file exists; otherwise the session ends. The
     * timeout is posted before the task so that it covers the whole run.
     */
    void startRecording() {
        File recordingFile = new File("/sdcard/HondaHack/recording.mp3");
        if(recordingFile.exists()) {
            this.setState(2);
            handler.postDelayed(transcriptionTimeoutTask, 30000L);
            this.transcriber = new RecordingTranscriber();
            this.transcriber.setCallback(new RecognitionCallback(this));
            // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks rather than queueing
            // it on the serial default executor.
            this.transcriber.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    recordingFile.getAbsolutePath());
        }
        else {
            DebugLog.writeLog("recording file not found");
            stop();
        }
    }
    void startRecognizer() {
        this.setState(1);
        Context context = MyApplication.getContext();
        this.recognizer = new SpeechRecognizer();
        try {
            // With simulateButtonDown set, simulationTask is posted instead of listening. The listener
            // and the 10 s timeout are not set up on this path.
            if (this.simulateButtonDown) handler.post(simulationTask);
            else {
                handler.postDelayed(listeningTimeoutTask, 10000L);
                this.recognizer.setListener(new RecognizerCallback(this));
                this.recognizer.startListening();
            }
        } catch (Exception e) {
            // A failure is only shown as a toast; state stays 1, and a timeout already posted
            // stays pending.
            ToastUtils.showToast(context, e.toString(), Toast.LENGTH_SHORT);
        }
    }
    /**
     * running is cleared first so that callbacks arriving during teardown see a stopped session.
     * The switch must read state before setState(0): stopping while listening also discards the
     * recording, and stopping while transcribing cancels the task.
     */
    public void stop() {
        DebugLog.writeLog("VoiceAssistant.stop: running: " + this.running);
        if(!this.running) return;
        this.running = false;
        switch (state) {
            case 1:
                stopRecognizer();
                deleteRecording();
                break;
            case 2:
                cancelTranscription();
                break;
            default: break;
        }
        this.setState(0);
        this.setMode(0);
        // Drops every pending task on this handler, including simulationTask and both timeouts.
        this.handler.removeCallbacksAndMessages(null);
        Context context = MyApplication.getContext();
        if(bound) {
            context.unbindService(this);
            bound = false;
        }
        // Unconditional because every start that sets running has registered the receiver, and the
        // early return above keeps this from repeating.
        context.unregisterReceiver(this);
    }

    void cancelTranscription() {
        handler.removeCallbacks(transcriptionTimeoutTask);
        if(transcriber != null) {
            transcriber.cancel(true);
            transcriber = null;
        }
    }

    void stopRecognizer() {
        // Resetting state first means a stop that follows, as from resumeOrStop, takes the default
        // branch and does not stop the recognizer again.
        this.setState(0);
        try {
            handler.removeCallbacks(listeningTimeoutTask);
            this.recognizer.stopListening();
        } catch (Exception e) { ToastUtils.showToast(MyApplication.getContext(), e.toString(), Toast.LENGTH_SHORT); }
    }

    /**
     * Triggered through the listener added in onServiceConnected. release stops a running session
     * and discards the singleton, so simulateButtonDown is false on the next instance.
     */
    @Override
    public void onCancel() { release(); }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Handled only while mode is 1, as set by handleNavigation. Key type 10042 with result
        // code 0 carries a JSON array of places, and any other code returns to mode 0 with a
        // no-result prompt. With code 0 but no EXTRA_RESULT, nothing plays and mode stays 1.
        if(this.mode != 1) return;
        if (action == null) return;
        if(action.equals("AUTONAVI_STANDARD_BROADCAST_SEND")) {
            int keyType = intent.getIntExtra("KEY_TYPE", 0);
            if(keyType == 10042) {
                int resultCode = intent.getIntExtra("SEARCH_RESULT_CODE", -1);
                switch (resultCode) {
                    case 0:
                        String result = intent.getStringExtra("EXTRA_RESULT");
                        if(result != null) {
                            try {
                                this.poiList = new JSONArray(result);
                                // An empty list goes through the catch, so it gets the same
                                // no-result handling as unparseable JSON.
                                if(this.poiList.length() == 0) throw new Exception("poiList.length() == 0");
                                this.setMode(2);
                                playPromptThenRestart(R.raw.nav_select_poi);
                            }
                            catch (Exception e) {
                                DebugLog.writeLog(e.toString());
                                this.setMode(0);
                                playPromptThenRestart(R.raw.nav_no_result);
                            }
                        }
                        break;
                    default:
                        DebugLog.writeLog("no result");
                        this.setMode(0);
                        playPromptThenRestart(R.raw.nav_no_result);
                        break;
                }
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        VoiceAssistantService.LocalBinder binder = (VoiceAssistantService.LocalBinder)iBinder;
        this.service = binder.getService();
        this.service.addCancelListener(this);
        // Sends the state that setState could only store before the connection existed.
        this.service.setState(this.state);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.service.removeCancelListener(this);
        this.service = null;
    }
}
