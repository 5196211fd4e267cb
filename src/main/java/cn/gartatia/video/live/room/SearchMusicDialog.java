/*
 * A bottom-sheet dialog for picking a song to use. It shows two pager tabs: downloaded songs read
 * from the account database, and hot songs fetched from a server endpoint. It also has a search
 * mode with a keyword history kept in SharedPreferences. setUiBeforShow builds the pager and fills
 * both lists; hotSongTask's response stores the songs in localSongs and calls loadHotSongs again
 * to bind them. Tapping the search field switches modes, and the keyboard search action or a
 * history tap runs a SearchTask whose response fills searchResultList. Both kinds of list use
 * MusicListAdapter, which reports selections, messages, progress and finished downloads to
 * musicCallback.
 */
package cn.gartatia.video.live.room;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.adapter.MusicPageAdapter;
import cn.gartatia.video.live.api.ApiUrlMap;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.db.AccountDatabase;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Music;
import cn.gartatia.video.live.model.MusicSearchResult;
import cn.gartatia.video.live.room.presenter.MusicContract;
import cn.gartatia.video.live.util.SystemDevice;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.MyTabPageIndicator;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.flyco.dialog.widget.base.BottomBaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class SearchMusicDialog extends BottomBaseDialog<SearchMusicDialog> implements View.OnClickListener {
  /**
   * Receives every selection, message, progress update and finished download raised by the list
   * adapters.
   */
  private MusicContract.MusicView musicCallback;
  private ViewPager musicPager;
  private MyTabPageIndicator tabIndicator;
  /**
   * Filled in setUiBeforShow in page order: index 0 is the downloads page, index 1 the hot page.
   */
  private List<String> tabTitles = new ArrayList<>();
  private ListView downloadList;
  private ListView hotList;
  private EditText searchEdit;
  private InputMethodManager inputMethodManager;
  private ListView historyList;
  private ListView searchResultList;
  /**
   * Built once in the constructor; an AsyncTask may be executed only once, so the hot list is
   * requested at most once per dialog.
   */
  private AsyncTask<Void, Void, Void> hotSongTask;
  /**
   * Starts at 0 and is overwritten by each hot or search response; keyboard searches send it as
   * "pn".
   */
  private int pageNumber;
  /**
   * Sent as the "rn" parameter of every search, whether it comes from the keyboard or from
   * history.
   */
  private int pageSize = 300;
  /**
   * Stays null until the hot response arrives, which is what makes loadHotSongs start the request
   * rather than bind a list.
   */
  private List<Music> localSongs;
  private List<Music> downloadedSongs;

  public SearchMusicDialog(Context context, MusicContract.MusicView callback) {
    super(context);
    pageNumber = 0;
    musicCallback = callback;
    hotSongTask = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        // The endpoint comes from the "hot_song" entry of the URL map; the query gets uid, sig, os
        // and app added.
        String url = ApiUrlMap.endpointUrls.get("hot_song");
        String uid = AccountManager.getAccount().uid;
        String sig = AccountManager.getAccount().sig;
        // For example, an osVersion of "8.1" gives "android8.1".
        String os = "android" + SystemDevice.getInstance().osVersion;

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("uid", uid);
        builder.appendQueryParameter("sig", sig);
        builder.appendQueryParameter("os", os);
        builder.appendQueryParameter("app", "gartatia");

        // The doInBackground body only enqueues a GET request and returns null at once; the songs
        // arrive later through the response listener.
        GsonRequest<MusicSearchResult> request = new GsonRequest<>(Request.Method.GET, UrlBuilder.encodeUri(builder), MusicSearchResult.class, null,
            new SimpleRequestListener() {
              @Override
              public void onResponse(Object response) {
                MusicSearchResult result = (MusicSearchResult) response;
                // A null result leaves localSongs empty, and no retry follows because the task is
                // no longer PENDING.
                if (result != null && result.result != null) {
                  // The hot list and a search both store the returned page number unchanged; the
                  // next keyboard search asks for that page.
                  pageNumber = result.result.pn;
                  localSongs = result.result.songs;
                  // With a non-empty list this second call takes the binding branch; with an empty
                  // one it finds the task already started and does nothing.
                  loadHotSongs();
                }
              }
            }, new SimpleRequestListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
          }
        });
        VideoApplication.getInstance().addToRequestQueue(request);
        return null;
      }
    };
  }

  @Override
  public View onCreateView() {
    b(1);
    a(1);
    // Inflated without a parent; setUiBeforShow later looks its views up by id.
    return View.inflate(getContext(), R.layout.search_music_dialog, null);
  }

  @Override
  public void setUiBeforShow() {
    musicPager = (ViewPager) findViewById(R.id.music_pager);
    tabIndicator = (MyTabPageIndicator) findViewById(R.id.indicator);

    // Both list pages are created in code rather than taken from the layout, each with a 30dp left
    // padding, and added in tab order.
    List<View> list = new ArrayList<>();
    downloadList = new ListView(getContext());
    downloadList.setPadding(UiUtil.dpToPx(getContext(), 30), 0, 0, 0);
    list.add(downloadList);
    hotList = new ListView(getContext());
    hotList.setPadding(UiUtil.dpToPx(getContext(), 30), 0, 0, 0);
    list.add(hotList);

    tabTitles.add("我的下载");
    tabTitles.add("热门推荐");

    MusicPageAdapter adapter = new MusicPageAdapter(list, tabTitles);

    musicPager.setAdapter(adapter);
    musicPager.setCurrentItem(0);
    // Page changes reach pageChangeListener, so returning to the first tab reloads the downloads.
    tabIndicator.setOnPageChangeListener(pageChangeListener);
    tabIndicator.setViewPager(musicPager);
    findViewById(R.id.btn_back).setOnClickListener(this);
    // Both lists must exist before these calls. The first loadHotSongs call starts the fetch
    // because localSongs is still null.
    loadDownloadedSongs();
    loadHotSongs();
    // This field (text_search) only switches to search mode; typing happens in text_search_vice,
    // which showSearchMode looks up.
    EditText searchText = (EditText) findViewById(R.id.text_search);
    historyList = (ListView) findViewById(R.id.search_history);
    searchResultList = (ListView) findViewById(R.id.list_search_result);
    searchText.setOnClickListener(this);
    findViewById(R.id.btn_cancel).setOnClickListener(this);
  }

  public void release() {
  }

  /**
   * inputMethodManager is set only once search mode has been shown. toggleSoftInput flips the
   * keyboard state, so it is called only while the search field is active.
   */
  private void hideKeyboardAndDismiss() {
    if (inputMethodManager != null && inputMethodManager.isActive(searchEdit))
      inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    dismiss();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_back:
        hideKeyboardAndDismiss();
        break;
      case R.id.text_search:
        showSearchMode();
        break;
      case R.id.btn_cancel:
        showMusicMode();
        break;
    }
  }

  /**
   * Rereads the database each time it runs, at setup and on every return to page 0, so downloads
   * finished in the meantime appear. Its adapter uses select-only rows.
   */
  private void loadDownloadedSongs() {
    downloadedSongs = AccountDatabase.getInstance(getContext()).getDownloadedMusic();
    MusicListAdapter downloadAdapter = new MusicListAdapter(true);
    downloadAdapter.setMusicList(downloadedSongs);
    downloadList.setAdapter(downloadAdapter);
  }

  /**
   * Either starts the one-time fetch or binds the fetched songs with download-style rows.
   */
  private void loadHotSongs() {
    if (localSongs == null || localSongs.size() == 0) {
      // The task can only be executed once
      if (hotSongTask.getStatus() == AsyncTask.Status.PENDING)
        hotSongTask.execute();
    } else {
      MusicListAdapter adapter = new MusicListAdapter(false);
      adapter.setMusicList(localSongs);
      hotList.setAdapter(adapter);
    }
  }

  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
      // Only the downloads page reacts; the hot page keeps the adapter it already has.
      switch (position) {
        case 0:
          loadDownloadedSongs();
          break;
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  /**
   * Hides the music title and pager and shows the search title, content and history, with results
   * hidden. The history is reloaded each time this mode opens.
   */
  private void showSearchMode() {
    findViewById(R.id.music_title).setVisibility(View.GONE);
    findViewById(R.id.music_content).setVisibility(View.GONE);
    findViewById(R.id.title_vice).setVisibility(View.VISIBLE);
    findViewById(R.id.search_content).setVisibility(View.VISIBLE);
    findViewById(R.id.search_history_container).setVisibility(View.VISIBLE);
    findViewById(R.id.search_result_container).setVisibility(View.GONE);
    loadSearchHistory();
    searchEdit = (EditText) findViewById(R.id.text_search_vice);
    searchEdit.setFocusable(true);
    searchEdit.setFocusableInTouchMode(true);
    searchEdit.requestFocus();
    inputMethodManager = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // This toggles rather than shows, so whether the keyboard ends up open depends on its state
    // before the call.
    inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    // A new listener replaces the previous one each time search mode opens.
    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the search action starts a request; returning false leaves the editor's default
        // handling in place as well.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
          String keyWord = textView.getText().toString();
          SearchTask task = new SearchTask();
          // SearchTask reads its arguments by index: keyword, page number, then page size.
          task.execute(keyWord, String.valueOf(pageNumber), String.valueOf(pageSize));
        }
        return false;
      }
    });
  }

  /**
   * Reverses showSearchMode; the bound search results stay in searchResultList for the next time
   * search mode opens.
   */
  private void showMusicMode() {
    if (inputMethodManager != null && inputMethodManager.isActive(searchEdit))
      inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    findViewById(R.id.music_title).setVisibility(View.VISIBLE);
    findViewById(R.id.music_content).setVisibility(View.VISIBLE);
    findViewById(R.id.title_vice).setVisibility(View.GONE);
    findViewById(R.id.search_content).setVisibility(View.GONE);
    findViewById(R.id.search_history_container).setVisibility(View.GONE);
    findViewById(R.id.search_result_container).setVisibility(View.GONE);
  }

  /**
   * Songs from the latest search response, read by showSearchResults.
   */
  private List<Music> searchResults;

  /**
   * With selectMode true, rows use item_music_select and offer only selection; otherwise rows use
   * item_music_download with a download button. The two flag arrays run parallel to musicList by
   * position.
   */
  protected class MusicListAdapter extends BaseAdapter {
    private List<Music> musicList;
    /**
     * Both arrays are sized in setMusicList and start all false. On each getView, downloadedFlags
     * decides whether a row shows its download or its select button.
     */
    private boolean[] downloadedFlags;
    private boolean[] downloadingFlags;
    private boolean selectMode;

    @Override
    public Object getItem(int position) {
      return getMusicAt(position);
    }

    public MusicListAdapter(boolean selectMode) {
      this.selectMode = selectMode;
    }

    @Override
    public int getCount() {
      // A null list counts as empty.
      return musicList == null ? 0 : musicList.size();
    }

    public Music getMusicAt(int position) {
      // A position at or past the end gives null instead of an exception.
      return musicList != null && musicList.size() > position ? musicList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
      // Uses the song's bzid as the row id, or 0 when the position is at or past the end.
      return musicList != null && musicList.size() > position ? musicList.get(position).getBzid() : 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
      // The recycled view is ignored and a new row is inflated on every call, so visibility and
      // listeners are rebuilt from the flags each time.
      View convertView;
      if (selectMode) {
        convertView = View.inflate(getContext(), R.layout.item_music_select, null);
      } else {
        convertView = View.inflate(getContext(), R.layout.item_music_download, null);
      }
      if (musicList != null && musicList.size() > position) {
        final Music music = musicList.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.music_name);
        name.setText(music.getName());
        // Caps the name at 60% of the screen width; on a 1080px screen that is 648px.
        name.setMaxWidth((int) (UiUtil.getScreenWidth() * 0.6));
        ((TextView) convertView.findViewById(R.id.singer_name)).setText(music.getSinger());
        final Button selectButton = (Button) convertView.findViewById(R.id.btn_select);
        Button downloadButton = null;
        // Flags belong to this adapter, so a new adapter, such as one built for a new search,
        // starts with every song showing download.
        if (!selectMode) {
          downloadButton = (Button) convertView.findViewById(R.id.btn_download);
          if (downloadedFlags[position]) {
            downloadButton.setVisibility(View.GONE);
            selectButton.setVisibility(View.VISIBLE);
          }
        }
        selectButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Disabled after the first tap, so this row view calls showMusic only once.
            selectButton.setClickable(false);
            musicCallback.showMusic(music);
          }
        });
        if (!selectMode) {
          final Button downloadButton1 = downloadButton;
          final View convertView1 = convertView;
          downloadButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The button stays disabled while both files are fetched.
              downloadButton1.setClickable(false);
              downloadingFlags[position] = true;
              // Both files go to the app's external music directory under one random UUID plus the
              // extension of each server path. For example, song.mp3 and song.lrc with UUID U
              // become U.mp3 and U.lrc.
              File path = VideoApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
              String uuid = UUID.randomUUID().toString();
              String vocalName = uuid + music.getFilepath()
                  .substring(music.getFilepath().lastIndexOf('.'));
              String lrcName = uuid + music.getLrcpath()
                  .substring(music.getLrcpath().lastIndexOf('.'));
              final File lrcFile = new File(path.getPath() + File.separatorChar + lrcName);
              final File vocalFile = new File(path.getPath() + File.separatorChar + vocalName);
              // A one-element array so the lyrics callback can record a failure that the audio
              // callback reads.
              final boolean[] lrcFailed = new boolean[1];
              // The lyrics listener records a failure and shows its reason in the status callback,
              // and renames the delivered file to lrcFile in the file callback.
              com.hjy.http.download.b.a(getContext()).
                  a(3, music.getBzid() + "0", music.getLrcpath(), new com.hjy.http.download.a.b() {

                    @Override
                    public void a(com.hjy.http.download.d task, int status,
                                  String reason) {
                      lrcFailed[0] = true;
                      musicCallback.showMessage(reason);
                    }

                    @Override
                    public void a(com.hjy.http.download.d task, File file) {
                      // The rename result is not checked; the audio callback relies on lrcFile
                      // existing.
                      file.renameTo(lrcFile);
                    }
                  });
              com.hjy.http.download.b.a(getContext()).
                  a(0, String.valueOf(music.getBzid()), music.getFilepath(), new com.hjy.http.download.a.b() {

                    @Override
                    public void a(com.hjy.http.download.d task, int status,
                                  String reason) {
                      musicCallback.showMessage(reason);
                    }

                    @Override
                    public void a(final com.hjy.http.download.d task, final File file) {
                      file.renameTo(vocalFile);
                      downloadedFlags[position] = true;
                      // Wait until the lyrics file has been renamed into place
                      if (!lrcFile.exists()) {
                        // On a lyrics failure, the flags roll back, the audio file is deleted, and
                        // the download button returns to its clickable initial text.
                        if (lrcFailed[0]) {
                          downloadedFlags[position] = false;
                          downloadingFlags[position] = false;
                          vocalFile.delete();
                          downloadButton1.setText(R.string.w_download);
                          downloadButton1.setVisibility(View.VISIBLE);
                          downloadButton1.setClickable(true);
                          return;
                        }
                        new android.os.Handler().postDelayed(new Runnable() { public void run() { a(task, file); } }, 100);
                        return;
                      }
                      // After both files are in place, the song's paths switch to the local files,
                      // so a later select passes local paths to showMusic.
                      musicCallback.showDownloadState(music, vocalFile, lrcFile, downloadButton1);
                      music.setFilepath(vocalFile.getPath());
                      music.setLrcpath(lrcFile.getPath());
                      downloadButton1.setVisibility(View.GONE);
                      selectButton.setVisibility(View.VISIBLE);
                    }
                  },
                  new com.hjy.http.download.a.a() {
                    @Override
                    public void a(com.hjy.http.download.d task, long cur, long total) {
                      // The progress bar is looked up in the row captured when download was
                      // tapped, and each update passes the current and total counts.
                      ProgressBar progress = (ProgressBar) convertView1.findViewById(R.id.progressBar);
                      musicCallback.updateProgressView(cur, total, progress, downloadButton1);
                    }
                  });
            }
          });
        }
      } else {
        // No row is produced for a position past the end of the list.
        convertView = null;
      }
      return convertView;
    }

    /**
     * Each new list gets fresh flag arrays, so all download state resets; a null list keeps the
     * previous arrays.
     */
    public void setMusicList(List<Music> musicList) {
      this.musicList = musicList;
      if (this.musicList != null) {
        downloadedFlags = new boolean[this.musicList.size()];
        downloadingFlags = new boolean[this.musicList.size()];
      }
    }
  }

  /**
   * onPreExecute runs before the request and swaps the history container for the results
   * container. doInBackground saves the keyword and then enqueues the request.
   */
  private class SearchTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... strings) {
      String keyword = strings[0];
      // The keyword is stored before the request is built, so it lands in history even if the
      // search fails.
      saveSearchLog(keyword);
      String pn = strings[1];
      String rn = strings[2];
      String url = ApiUrlMap.endpointUrls.get("search_song");
      String uid = AccountManager.getAccount().uid;
      String sig = AccountManager.getAccount().sig;
      String os = "android" + SystemDevice.getInstance().osVersion;

      Uri.Builder builder = Uri.parse(url).buildUpon();
      builder.appendQueryParameter("uid", uid);
      // Uri.Builder encodes the raw keyword when it builds the query.
      builder.appendQueryParameter("keyword", keyword);
      builder.appendQueryParameter("sig", sig);
      builder.appendQueryParameter("os", os);
      builder.appendQueryParameter("app", "gartatia");
      builder.appendQueryParameter("pn", pn);
      builder.appendQueryParameter("rn", rn);

      GsonRequest<MusicSearchResult> request = new GsonRequest<>(Request.Method.GET, UrlBuilder.encodeUri(builder), MusicSearchResult.class, null,
          new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
              MusicSearchResult result = (MusicSearchResult) response;
              if (result != null && result.result != null) {
                // The next keyboard search, most often for a new word, asks for this same page:
                // a response with pn 0 keeps pageNumber at 0.
                pageNumber = result.result.pn;
                searchResults = result.result.songs;
                // showSearchResults rebinds only when songs came back, so an empty response leaves
                // the previous results on screen.
                showSearchResults();
              }
            }
          }, new SimpleRequestListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          super.onErrorResponse(error);
        }
      });
      VideoApplication.getInstance().addToRequestQueue(request);
      return null;
    }

    @Override
    protected void onPreExecute() {
      findViewById(R.id.search_history_container).setVisibility(View.GONE);
      findViewById(R.id.search_result_container).setVisibility(View.VISIBLE);
    }
  }

  private void showSearchResults() {
    if (searchResults != null && searchResults.size() != 0) {
      MusicListAdapter adapter = new MusicListAdapter(false);
      adapter.setMusicList(searchResults);
      searchResultList.setAdapter(adapter);
    }
  }

  /**
   * The keyword is trimmed and kept in a TreeSet, so " rain " and "rain" are stored once as
   * "rain".
   */
  private void saveSearchLog(String keyword) {
    SharedPreferences musicLogSp = getContext().getSharedPreferences("search_music_log", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = musicLogSp.edit();
    // Work on a copy: the set returned by getStringSet must not be modified
    Set<String> logSet = new TreeSet<>(musicLogSp.getStringSet("music_log", new TreeSet<String>()));
    logSet.add(keyword.trim());
    editor.putStringSet("music_log", logSet);
    editor.commit();
  }

  private void removeSearchLog(String keyword) {
    SharedPreferences musicLogSp = getContext().getSharedPreferences("search_music_log", Context.MODE_PRIVATE);
    Set<String> logSet = new TreeSet<>(musicLogSp.getStringSet("music_log", new TreeSet<String>()));
    // Removal needs the exact stored string; history rows supply it because they come from the
    // store.
    logSet.remove(keyword);
    SharedPreferences.Editor editor = musicLogSp.edit();
    editor.putStringSet("music_log", logSet);
    editor.commit();
  }

  /**
   * An empty set is written in place of the old one rather than the key being removed.
   */
  private void clearSearchLog() {
    SharedPreferences musicLogSp = getContext().getSharedPreferences("search_music_log", Context.MODE_PRIVATE);
    Set<String> logSet = new TreeSet<>(musicLogSp.getStringSet("music_log", new TreeSet<String>()));
    logSet.clear();
    SharedPreferences.Editor editor = musicLogSp.edit();
    editor.putStringSet("music_log", logSet);
    editor.commit();
  }

  private void loadSearchHistory() {
    SharedPreferences musicLogSp = getContext().getSharedPreferences("search_music_log", Context.MODE_PRIVATE);
    // This set is only read; it is copied into a LinkedList so the adapter can delete rows, in the
    // order the returned set iterates.
    Set<String> logSet = musicLogSp.getStringSet("music_log", new TreeSet<String>());
    final LinkedList<String> logList = new LinkedList<>(Arrays.asList(logSet.toArray(new String[logSet.size()])));
    final HistoryAdapter adapter = new HistoryAdapter();
    adapter.setItems(logList);
    historyList.setAdapter(adapter);
    // The list is emptied and redrawn before the stored set is cleared.
    findViewById(R.id.tv_clear_log).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        logList.clear();
        adapter.notifyDataSetChanged();
        clearSearchLog();
      }
    });
    historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A history tap always searches from page 0, ignoring pageNumber, and then shows the
        // keyword in searchEdit, which showSearchMode has already set.
        String keyword = adapter.getItemAt(i);
        SearchTask task = new SearchTask();
        task.execute(keyword, 0 + "", pageSize + "");
        searchEdit.setText(keyword);
      }
    });
  }

  /**
   * Holds the same list object as loadSearchHistory, so the clear button and per-row deletes both
   * change what this adapter shows.
   */
  protected class HistoryAdapter extends BaseAdapter {
    private List<String> items;

    @Override
    public Object getItem(int position) {
      return getItemAt(position);
    }

    @Override
    public int getCount() {
      return items.size();
    }

    public String getItemAt(int position) {
      // A position past the end gives an empty string.
      return position < items.size() ? items.get(position) : "";
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
      // Views are reused here, but the delete listener is set on every bind so it uses the current
      // position.
      if (view == null) {
        view = View.inflate(getContext(), R.layout.music_log_item_layout, null);
      }
      TextView tv = (TextView) view.findViewById(R.id.item_tv_name);
      tv.setText(items.get(position));
      View iv = view.findViewById(R.id.item_log_delete);
      iv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The keyword is removed from the store by value, then from the list by position, and
          // the list is redrawn.
          String keyword = items.get(position);
          removeSearchLog(keyword);
          items.remove(position);
          notifyDataSetChanged();
        }
      });
      return view;
    }

    /**
     * The list reference is kept, not copied.
     */
    public void setItems(List<String> items) {
      this.items = items;
    }
  }
}
