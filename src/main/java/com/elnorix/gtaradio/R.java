package com.elnorix.gtaradio;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int gta_3=0x7f020001;
        public static final int gta_4=0x7f020002;
        public static final int gta_lcs=0x7f020003;
        public static final int gta_san_andreas=0x7f020004;
        public static final int gta_vcs=0x7f020005;
        public static final int gta_vice_city=0x7f020006;
        public static final int gtaiii_chatterbox=0x7f020007;
        public static final int gtaiii_doubleclef=0x7f020008;
        public static final int gtaiii_flashback=0x7f020009;
        public static final int gtaiii_gameradiofm=0x7f02000a;
        public static final int gtaiii_headradio=0x7f02000b;
        public static final int gtaiii_kjah=0x7f02000c;
        public static final int gtaiii_lips=0x7f02000d;
        public static final int gtaiii_msxfm=0x7f02000e;
        public static final int gtaiii_risefm=0x7f02000f;
        public static final int gtaiv_electrochoc=0x7f020010;
        public static final int gtaiv_fusionfm=0x7f020011;
        public static final int gtaiv_if99=0x7f020012;
        public static final int gtaiv_integrity=0x7f020013;
        public static final int gtaiv_jnr=0x7f020014;
        public static final int gtaiv_k109=0x7f020015;
        public static final int gtaiv_lchc=0x7f020016;
        public static final int gtaiv_libertyrock=0x7f020017;
        public static final int gtaiv_massivebsoundsystem=0x7f020018;
        public static final int gtaiv_plr=0x7f020019;
        public static final int gtaiv_radiobroker=0x7f02001a;
        public static final int gtaiv_ramjam=0x7f02001b;
        public static final int gtaiv_sanjuansounds=0x7f02001c;
        public static final int gtaiv_thebeat=0x7f02001d;
        public static final int gtaiv_theclassic=0x7f02001e;
        public static final int gtaiv_thevibe=0x7f02001f;
        public static final int gtaiv_vladivostokfm=0x7f020020;
        public static final int gtaiv_wktt=0x7f020021;
        public static final int gtalcs_delmundo=0x7f020022;
        public static final int gtalcs_doubleclef=0x7f020023;
        public static final int gtalcs_flashback=0x7f020024;
        public static final int gtalcs_headradio=0x7f020025;
        public static final int gtalcs_kjah=0x7f020026;
        public static final int gtalcs_lcfr=0x7f020027;
        public static final int gtalcs_lcjam=0x7f020028;
        public static final int gtalcs_lips=0x7f020029;
        public static final int gtalcs_msxfm=0x7f02002a;
        public static final int gtalcs_risefm=0x7f02002b;
        public static final int gtasa_bouncefm=0x7f02002c;
        public static final int gtasa_csr=0x7f02002d;
        public static final int gtasa_kdst=0x7f02002e;
        public static final int gtasa_kjahwest=0x7f02002f;
        public static final int gtasa_krose=0x7f020030;
        public static final int gtasa_mastersounds=0x7f020031;
        public static final int gtasa_playbackfm=0x7f020032;
        public static final int gtasa_radiolossantos=0x7f020033;
        public static final int gtasa_radiox=0x7f020034;
        public static final int gtasa_sfur=0x7f020035;
        public static final int gtasa_wctr=0x7f020036;
        public static final int gtavc_emotion=0x7f020037;
        public static final int gtavc_espant=0x7f020038;
        public static final int gtavc_fever=0x7f020039;
        public static final int gtavc_flash=0x7f02003a;
        public static final int gtavc_kchat=0x7f02003b;
        public static final int gtavc_vcpr=0x7f02003c;
        public static final int gtavc_vrock=0x7f02003d;
        public static final int gtavc_wave=0x7f02003e;
        public static final int gtavc_wild=0x7f02003f;
        public static final int gtavcs_emotion=0x7f020040;
        public static final int gtavcs_espant=0x7f020041;
        public static final int gtavcs_flash=0x7f020042;
        public static final int gtavcs_freshfm=0x7f020043;
        public static final int gtavcs_paradisefm=0x7f020044;
        public static final int gtavcs_vcfl=0x7f020045;
        public static final int gtavcs_vcpr=0x7f020046;
        public static final int gtavcs_vrock=0x7f020047;
        public static final int gtavcs_wave=0x7f020048;
        public static final int ic_launcher=0x7f020049;
        public static final int icon_about=0x7f02004a;
        public static final int icon_exit=0x7f02004b;
        public static final int icon_help=0x7f02004c;
        public static final int icon_home=0x7f02004d;
        public static final int icon_nowplaying=0x7f02004e;
        public static final int next=0x7f02004f;
        public static final int pause=0x7f020050;
        public static final int play=0x7f020051;
        public static final int player_display=0x7f020052;
        public static final int splash=0x7f020053;
        public static final int stop=0x7f020054;
    }
    public static final class id {
        public static final int ads=0x7f06000a;
        public static final int back=0x7f06000f;
        public static final int imageView1=0x7f060001;
        public static final int imageView2=0x7f060005;
        public static final int imageView3=0x7f060006;
        public static final int menu_about=0x7f06000c;
        public static final int menu_exit=0x7f06000d;
        public static final int menu_nowplaying=0x7f06000b;
        public static final int mini_status=0x7f060007;
        public static final int station_image=0x7f060008;
        public static final int station_name=0x7f060009;
        public static final int next=0x7f060011;
        public static final int play=0x7f060010;
        public static final int rate=0x7f060004;
        public static final int splash=0x7f060000;
        public static final int status=0x7f06000e;
        public static final int textView1=0x7f060002;
        public static final int version=0x7f060003;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int dashboard=0x7f030001;
        public static final int menu=0x7f030002;
        public static final int player=0x7f030003;
        public static final int splash=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class xml {
        public static final int stations=0x7f040000;
    }
}
