package eotw.mobi_android;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int footer_padding=0x7f040000;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int aboutalpha=0x7f020001;
        public static final int aboutsmallalpha=0x7f020002;
        public static final int applications=0x7f020003;
        public static final int applicationsalpha=0x7f020004;
        public static final int applicationssmallalpha=0x7f020005;
        public static final int back=0x7f020006;
        public static final int back2smallalpha=0x7f020007;
        public static final int backalpha=0x7f020008;
        public static final int backsmallalpha=0x7f020009;
        public static final int barbackground=0x7f02000a;
        public static final int blank=0x7f02000b;
        public static final int blog=0x7f02000c;
        public static final int checkers=0x7f02000d;
        public static final int control_pause_blue=0x7f02000e;
        public static final int control_play_blue=0x7f02000f;
        public static final int cvadvice=0x7f020010;
        public static final int directory=0x7f020011;
        public static final int green_button_full=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int interview=0x7f020014;
        public static final int interviewalpha=0x7f020015;
        public static final int interviewsmallalpha=0x7f020016;
        public static final int jbe=0x7f020017;
        public static final int jobsearch=0x7f020018;
        public static final int jobsearchalpha=0x7f020019;
        public static final int jobsearchsmallalpha=0x7f02001a;
        public static final int logo_blue=0x7f02001b;
        public static final int logout=0x7f02001c;
        public static final int lrgnewlogo=0x7f02001d;
        public static final int orange_button_bg2_med=0x7f02001e;
        public static final int orange_button_curved_shadow=0x7f02001f;
        public static final int password=0x7f020020;
        public static final int passwordalpha=0x7f020021;
        public static final int passwordsmallalpha=0x7f020022;
        public static final int profile=0x7f020023;
        public static final int profilealpha=0x7f020024;
        public static final int profilesmallalpha=0x7f020025;
        public static final int rate=0x7f020026;
        public static final int register=0x7f020027;
        public static final int registeralpha=0x7f020028;
        public static final int registersmallalpha=0x7f020029;
        public static final int savedsearches=0x7f02002a;
        public static final int savedsearchesalpha=0x7f02002b;
        public static final int savedsearchessmallalpha=0x7f02002c;
        public static final int top20=0x7f02002d;
        public static final int vocalcoaching=0x7f02002e;
    }
    public static final class id {
        public static final int about=0x7f07002c;
        public static final int back=0x7f070026;
        public static final int blog=0x7f07002a;
        public static final int button1=0x7f070012;
        public static final int checkers=0x7f070030;
        public static final int cvadvice=0x7f070028;
        public static final int directory=0x7f07002d;
        public static final int editText1=0x7f070011;
        public static final int emailBox=0x7f070016;
        public static final int imageView1=0x7f070014;
        public static final int interviewcoach=0x7f07002f;
        public static final int interviewin=0x7f070027;
        public static final int interviewout=0x7f070025;
        public static final int invalid=0x7f070015;
        public static final int jbe=0x7f070031;
        public static final int jobapps=0x7f070024;
        public static final int loadingText=0x7f07001c;
        public static final int loginFrame=0x7f070013;
        public static final int loginbutton=0x7f070018;
        public static final int logout=0x7f070032;
        public static final int mainFrame=0x7f07000f;
        public static final int mainFrameScroll=0x7f070019;
        public static final int mainFramemiddle=0x7f07001a;
        public static final int mainMenu=0x7f07001d;
        public static final int mainMenuInner=0x7f07001e;
        public static final int passwordBox=0x7f070017;
        public static final int pasword=0x7f070022;
        public static final int profile=0x7f070020;
        public static final int rate=0x7f07002b;
        public static final int register=0x7f070023;
        public static final int saved=0x7f070021;
        public static final int search=0x7f07001f;
        public static final int searchArea=0x7f070010;
        public static final int tabBar=0x7f070000;
        public static final int tabBarIn=0x7f070001;
        public static final int tabBarOut=0x7f070008;
        public static final int tabItem1=0x7f070002;
        public static final int tabItem1a=0x7f070009;
        public static final int tabItem2=0x7f070003;
        public static final int tabItem2a=0x7f07000a;
        public static final int tabItem3=0x7f070004;
        public static final int tabItem3a=0x7f07000b;
        public static final int tabItem4=0x7f070005;
        public static final int tabItem4a=0x7f070006;
        public static final int tabItem4b=0x7f07000c;
        public static final int tabItem4c=0x7f07000d;
        public static final int tabItem5=0x7f070007;
        public static final int tabItem5a=0x7f07000e;
        public static final int top20=0x7f070029;
        public static final int vocalcoaching=0x7f07002e;
        public static final int webview=0x7f07001b;
    }
    public static final class layout {
        public static final int footer=0x7f030000;
        public static final int header=0x7f030001;
        public static final int loginform=0x7f030002;
        public static final int main=0x7f030003;
        public static final int menu=0x7f030004;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
    }
    public static final class string {
        public static final int app_label=0x7f050000;
        public static final int app_name=0x7f050001;
    }
}
