/*
 * Keeps a map from each stream to its RendererView and places those views in a VideoLayout: the
 * local view goes to its own slot, a screen share to a new first grid, and camera streams into
 * grids chosen by how many grids already exist. addStreamView lays the view out and then records
 * it, removeView finds the view's cell by uuid and drops both the cell and the map entry, and the
 * name and status setters reach views only through the map. Adding a remote view shrinks a
 * full-screen local view, and removing the last grid enlarges it again.
 */
package app.conference;

import android.text.TextUtils;

import api.view.RendererGrid;
import api.view.RendererView;
import api.view.VideoLayout;

import app.helper.StreamTypes;

import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.EglBase;

import owt.base.Stream;
import owt.base.RemoteStream;

/**
 * renderer视图管理器类
 * <p>维护业务参与实体{@link Stream}与视频画面视图{@link RendererView}的映射关联</p>
 */
public class RendererManager {

    private static final String TAG = "i";
    private final VideoLayout layout;
    private final EglBase eglBase;

    /**
     * ConcurrentHashMap rejects null keys and values, so a null stream passed to addStreamView
     * throws when it is recorded.
     */
    private final Map<Stream, RendererView> views = new ConcurrentHashMap<>();

    public RendererManager(VideoLayout layout, EglBase eglBase) {
        this.layout = layout;
        this.eglBase = eglBase;
    }

    /**
     * Each grid is built with the context of the layout's remote view.
     */
    private RendererGrid createRendererGrid() {
        return new RendererGrid(layout.getRemoteView().getContext());
    }

    /**
     * muteAudio and muteVideo are shown as muted flags (true means off). A local stream becomes
     * LOCAL with a fixed display name, a plain stream REMOTE, a share SCREEN_CAST with a suffix
     * added to the name, and anything else REMOTE.
     */
    public void addStreamView(Stream stream, String participantName, boolean muteAudio, boolean muteVideo) {
        AppLogger.debug(TAG, "addViewPair: size=" + this.views.size() + ", stream=" + JsonUtils.toJson(stream));
        String name = participantName;
        RendererView.ViewType type;
        if (StreamTypes.isLocalStream(stream)) {
            type = RendererView.ViewType.LOCAL;
            name = "我";
        } else if (StreamTypes.isPlainStream(stream)) {
            type = RendererView.ViewType.REMOTE;
        } else if (StreamTypes.isShareStream(stream)) {
            type = RendererView.ViewType.SCREEN_CAST;
            name += "(共享)";
        } else {
            type = RendererView.ViewType.REMOTE;
        }
        // The view is created with the shared EglBase before its place in the layout is decided.
        RendererView rendererView = new RendererView(layout.getRemoteView().getContext(), type, eglBase);
        rendererView.setParticipantName(name);
        rendererView.setAudioStatus(muteAudio);
        rendererView.setVideoStatus(muteVideo);
        if (RendererView.ViewType.LOCAL == type) {            // 1.1 本地流放到本地视图
            rendererView.attachStream(stream);
            layout.addLocalView(rendererView);
        } else {
            // 本地画面全屏时，缩小本地画面
            if (layout.isLocalViewFull()) {
                AppLogger.debug(TAG, "缩小本地画面");
                layout.shrinkLocalView();
            }
            // 1.2 共享流放到第一个视图单元
            if (RendererView.ViewType.SCREEN_CAST == type) {
                // A screen share always gets its own new grid inserted at index 0, whatever number
                // of grids already exists.
                RendererGrid gridView = createRendererGrid();
                rendererView.attachStream(stream);
                gridView.addView(rendererView);
                layout.getRemoteView().addRendererGrid(gridView, 0);
            } else {
                // 1.3 摄像头
                // 1.3.1 会议室的第一个流，新建第一列RendererGrid
                if (layout.getRemoteView().getChildCount() == 0) {
                    // With no grids yet, the first camera stream starts a new single-view grid.
                    RendererGrid gridView = createRendererGrid();
                    layout.getRemoteView().addRendererGrid(gridView);
                    rendererView.attachStream(stream);
                    gridView.addView(rendererView, 0);
                }
                // 1.3.2 一个视图单元
                else if (layout.getRemoteView().getChildCount() == 1
                        && RendererView.ViewType.REMOTE == type) {
                    // 1.3.2.1 本地视图在第一列，则新建一列，然后把远端流放到新建列码
                    if (layout.getRemoteView().getRendererGridAt(0).getViewType()
                            == RendererView.ViewType.LOCAL) {
                        // With one grid holding the local view, the remote stream gets a second
                        // grid of its own.
                        RendererGrid gridView = createRendererGrid();
                        layout.getRemoteView().addRendererGrid(gridView);
                        rendererView.attachStream(stream);
                        gridView.addView(rendererView, 0);
                    }
                    // 1.3.2.2 远端流在第一列，则列设置为2列，新增一个远端流视图
                    else {
                        // With one remote grid, that grid becomes two columns and the new view is
                        // added at its front.
                        RendererGrid gridView = layout.getRemoteView().getRendererGridAt(0);
                        if (gridView != null) {
                            gridView.setColumnCount(2);
                            rendererView.attachStream(stream);
                            gridView.addView(rendererView, 0);
                        }
                    }
                }
                // 1.3.3 两个视图单元
                else if (layout.getRemoteView().getChildCount() == 2
                        && RendererView.ViewType.REMOTE == type) {
                    // 1.3.3.1 共享流在第一列
                    if (layout.getRemoteView().getRendererGridAt(0).getViewType()
                            == RendererView.ViewType.SCREEN_CAST) {
                        // 1.3.3.1.1 第二列是远端流，二列2视图
                        if (layout.getRemoteView().getRendererGridAt(1).getViewType()
                                == RendererView.ViewType.REMOTE) {
                            // Share first and remote second: the second grid becomes two columns
                            // and takes the new view at its front.
                            RendererGrid gridView = layout.getRemoteView().getRendererGridAt(1);
                            gridView.setColumnCount(2);
                            rendererView.attachStream(stream);
                            gridView.addView(rendererView, 0);
                        } else if (layout.getRemoteView().getRendererGridAt(1).getViewType()
                                == RendererView.ViewType.LOCAL) {
                            // 1.3.3.1.2 第二列是本地流，在第二列位置新建一列，添加远端流
                            RendererGrid gridView = createRendererGrid();
                            // Share first and local second: a new grid is inserted at index 1,
                            // which moves the local grid to index 2.
                            rendererView.attachStream(stream);
                            gridView.addView(rendererView);
                            layout.getRemoteView().addRendererGrid(gridView, 1);
                        }
                    }
                    // 1.3.3.2 远端流在第一列，扩展第一列为2列，再添加一个视图
                    else if (layout.getRemoteView().getRendererGridAt(0).getViewType()
                            == RendererView.ViewType.REMOTE) {
                        // With two grids and a remote first, the first grid becomes two columns
                        // and takes the new view.
                        RendererGrid gridView = layout.getRemoteView().getRendererGridAt(0);
                        gridView.setColumnCount(2);
                        rendererView.attachStream(stream);
                        gridView.addView(rendererView, 0);
                    }
                }
                // 1.3.4 三个视图单元
                else if (layout.getRemoteView().getChildCount() == 3
                        && RendererView.ViewType.REMOTE == type) {
                    // 远端流添加到第二列
                    RendererGrid gridView = layout.getRemoteView().getRendererGridAt(1);
                    // With three grids, the new remote view always goes to the front of the second
                    // grid.
                    if (gridView != null) {
                        gridView.setColumnCount(2);
                        rendererView.attachStream(stream);
                        gridView.addView(rendererView, 0);
                    }
                }
            }
        }
        // The view is recorded even in cases where no branch attached or placed it, such as four
        // or more grids, or two grids with a local grid first.
        this.views.put(stream, rendererView);
    }

    public VideoLayout getLayout() {
        return layout;
    }

    /**
     * Returns the live map, not a copy, so callers see and make changes directly.
     */
    public Map<Stream, RendererView> getViews() {
        return views;
    }

    public void removeView(Stream stream) {
        AppLogger.debug(TAG, "before remove mVideoLayout.getRemoteView() child count = " + layout.getRemoteView().getRendererGrids().size());
        // An unknown stream is only logged; the layout is not touched.
        RendererView rendererView = this.views.get(stream);
        if (rendererView != null) {
            // Grids are scanned in order, and the stored view is matched to a grid cell by uuid.
            for (int index = 0; index < layout.getRemoteView().getChildCount(); index++) {
                RendererGrid gridView = (RendererGrid) layout.getRemoteView().getChildAt(index);
                search:
                for (int k = 0; k < gridView.getChildCount(); k++) {
                    RendererView view = (RendererView) gridView.getChildAt(k);
                    if (TextUtils.equals(view.getUuid(), rendererView.getUuid())) {
                        // A camera cell is removed alone; its grid is dropped if it becomes empty,
                        // or set back to one column if one view is left.
                        if (view.getViewType() != RendererView.ViewType.SCREEN_CAST) {
                            AppLogger.debug(TAG, "找到非共享流，移除");
                            gridView.removeViewAt(k);
                            this.views.remove(stream);
                            if (gridView.getChildCount() == 0) {
                                layout.getRemoteView().removeRendererGrid(index);
                            }
                            // 只剩一个视图时恢复为1列
                            if (gridView.getChildCount() == 1) {
                                gridView.setColumnCount(1);
                            }
                            break search;
                        }
                        // A share removes its whole grid, along with any other cells in that grid.
                        AppLogger.debug(TAG, "找到共享流，移除");
                        gridView.removeViewAt(k);
                        this.views.remove(stream);
                        layout.getRemoteView().removeRendererGrid(index);
                        break search;
                    }
                }
                // Checked after each grid: once no grids remain, the local view is enlarged and
                // the scan stops. Example: removing the only remote view leaves zero grids, so the
                // local view grows.
                if (layout.getRemoteView().getChildCount() == 0) {
                    this.layout.enlargeLocalView();
                    break;
                }
            }
        } else {
            AppLogger.warn(TAG, "没找到stream，跳过");
        }
        AppLogger.debug(TAG, "after remove mVideoLayout.getRemoteView() child count = " + layout.getRemoteView().getRendererGrids().size());
    }

    /**
     * Only the first RemoteStream whose origin() equals remoteId is renamed. Other streams are never
     * touched.
     */
    public void updateParticipantName(String remoteId, String remoteName) {
        for (Stream stream : this.views.keySet()) {
            if (stream instanceof RemoteStream) {
                RemoteStream remoteStream = (RemoteStream) stream;
                // keySet order of a ConcurrentHashMap is not defined, so when several streams
                // share this origin, which one gets renamed is not fixed.
                if (TextUtils.equals(remoteStream.origin(), remoteId)) {
                    RendererView rendererView = this.views.get(stream);
                    if (rendererView != null) {
                        rendererView.setParticipantName(remoteName);
                    }
                    break;
                }
            }
        }
    }

    /**
     * A stream with no recorded view is ignored; true marks the view as muted.
     */
    public void setAudioStatus(Stream stream, boolean isMuted) {
        RendererView rendererView = this.views.get(stream);
        if (rendererView != null) {
            rendererView.setAudioStatus(isMuted);
        }
    }

    public void setVideoStatus(Stream stream, boolean isMuted) {
        RendererView rendererView = this.views.get(stream);
        if (rendererView != null) {
            rendererView.setVideoStatus(isMuted);
        }
    }

}
