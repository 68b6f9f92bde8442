package com.tencent.rtmp.liteavsdk;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int fill;
        public static final int none;

        static {
            fill = 2131296597;
            none = 2131296980;
        }

        private id() {
        }
    }

    public static final class string {
        public static final int N_A;
        public static final int TrackType_audio;
        public static final int TrackType_metadata;
        public static final int TrackType_subtitle;
        public static final int TrackType_timedtext;
        public static final int TrackType_unknown;
        public static final int TrackType_video;
        public static final int VideoView_ar_16_9_fit_parent;
        public static final int VideoView_ar_4_3_fit_parent;
        public static final int VideoView_ar_aspect_fill_parent;
        public static final int VideoView_ar_aspect_fit_parent;
        public static final int VideoView_ar_aspect_wrap_content;
        public static final int VideoView_ar_match_parent;
        public static final int VideoView_error_button;
        public static final int VideoView_error_text_invalid_progressive_playback;
        public static final int VideoView_error_text_unknown;
        public static final int VideoView_player_AndroidMediaPlayer;
        public static final int VideoView_player_IjkExoMediaPlayer;
        public static final int VideoView_player_IjkMediaPlayer;
        public static final int VideoView_player_none;
        public static final int VideoView_render_none;
        public static final int VideoView_render_surface_view;
        public static final int VideoView_render_texture_view;
        public static final int a_cache;
        public static final int app_name;
        public static final int bit_rate;
        public static final int close;
        public static final int exit;
        public static final int fps;
        public static final int ijkplayer_dummy;
        public static final int load_cost;
        public static final int media_information;
        public static final int mi__selected_audio_track;
        public static final int mi__selected_subtitle_track;
        public static final int mi__selected_video_track;
        public static final int mi_bit_rate;
        public static final int mi_channels;
        public static final int mi_codec;
        public static final int mi_frame_rate;
        public static final int mi_language;
        public static final int mi_length;
        public static final int mi_media;
        public static final int mi_pixel_format;
        public static final int mi_player;
        public static final int mi_profile_level;
        public static final int mi_resolution;
        public static final int mi_sample_rate;
        public static final int mi_stream_fmt1;
        public static final int mi_type;
        public static final int recent;
        public static final int sample;
        public static final int seek_cost;
        public static final int seek_load_cost;
        public static final int settings;
        public static final int show_info;
        public static final int tcp_speed;
        public static final int toggle_player;
        public static final int toggle_ratio;
        public static final int toggle_render;
        public static final int tracks;
        public static final int v_cache;
        public static final int vdec;

        static {
            N_A = 2131755008;
            TrackType_audio = 2131755009;
            TrackType_metadata = 2131755010;
            TrackType_subtitle = 2131755011;
            TrackType_timedtext = 2131755012;
            TrackType_unknown = 2131755013;
            TrackType_video = 2131755014;
            VideoView_ar_16_9_fit_parent = 2131755015;
            VideoView_ar_4_3_fit_parent = 2131755016;
            VideoView_ar_aspect_fill_parent = 2131755017;
            VideoView_ar_aspect_fit_parent = 2131755018;
            VideoView_ar_aspect_wrap_content = 2131755019;
            VideoView_ar_match_parent = 2131755020;
            VideoView_error_button = 2131755021;
            VideoView_error_text_invalid_progressive_playback = 2131755022;
            VideoView_error_text_unknown = 2131755023;
            VideoView_player_AndroidMediaPlayer = 2131755024;
            VideoView_player_IjkExoMediaPlayer = 2131755025;
            VideoView_player_IjkMediaPlayer = 2131755026;
            VideoView_player_none = 2131755027;
            VideoView_render_none = 2131755028;
            VideoView_render_surface_view = 2131755029;
            VideoView_render_texture_view = 2131755030;
            a_cache = 2131755031;
            app_name = 2131755069;
            bit_rate = 2131755078;
            close = 2131755104;
            exit = 2131755175;
            fps = 2131755206;
            ijkplayer_dummy = 2131755220;
            load_cost = 2131755283;
            media_information = 2131755306;
            mi__selected_audio_track = 2131755334;
            mi__selected_subtitle_track = 2131755335;
            mi__selected_video_track = 2131755336;
            mi_bit_rate = 2131755337;
            mi_channels = 2131755338;
            mi_codec = 2131755339;
            mi_frame_rate = 2131755340;
            mi_language = 2131755341;
            mi_length = 2131755342;
            mi_media = 2131755343;
            mi_pixel_format = 2131755344;
            mi_player = 2131755345;
            mi_profile_level = 2131755346;
            mi_resolution = 2131755347;
            mi_sample_rate = 2131755348;
            mi_stream_fmt1 = 2131755349;
            mi_type = 2131755350;
            recent = 2131755508;
            sample = 2131755523;
            seek_cost = 2131755548;
            seek_load_cost = 2131755549;
            settings = 2131755570;
            show_info = 2131755578;
            tcp_speed = 2131755602;
            toggle_player = 2131755617;
            toggle_ratio = 2131755618;
            toggle_render = 2131755619;
            tracks = 2131755622;
            v_cache = 2131755644;
            vdec = 2131755645;
        }

        private string() {
        }
    }
}
