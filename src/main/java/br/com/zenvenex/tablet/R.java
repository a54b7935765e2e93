package br.com.zenvenex.tablet;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int borda = 0x7f050021;
        public static int cartao = 0x7f05002c;
        public static int fundo = 0x7f050035;
        public static int laranja = 0x7f050038;
        public static int texto = 0x7f05005b;
        public static int texto_fraco = 0x7f05005c;
    }
    public static final class drawable {
        private drawable() {}
        public static int cartao = 0x7f070057;
        public static int ic_launcher_foreground = 0x7f07005e;
    }
    public static final class id {
        private id() {}
        public static int aviso_offline = 0x7f08003e;
        public static int descricao = 0x7f08004e;
        public static int lista_modos = 0x7f080066;
        public static int titulo = 0x7f0800aa;
        public static int web = 0x7f0800b6;
    }
    public static final class layout {
        private layout() {}
        public static int activity_kiosk = 0x7f0b001c;
        public static int activity_setup = 0x7f0b001d;
        public static int item_modo = 0x7f0b0021;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;
    }
    public static final class string {
        private string() {}
        public static int app_name = 0x7f0d001c;
        public static int setup_pergunta = 0x7f0d0025;
        public static int setup_rodape = 0x7f0d0026;
    }
    public static final class style {
        private style() {}
        public static int Theme_Tauras = 0x7f0e010a;
    }
    public static final class xml {
        private xml() {}
        public static int network_security_config = 0x7f100000;
    }
}
