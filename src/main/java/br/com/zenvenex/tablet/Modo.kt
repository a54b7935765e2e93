package br.com.zenvenex.tablet

/** Os três modos que o app oferece na instalação. */
enum class Modo(val rotulo: String, val descricao: String) {
    /**
     * Declaration order is the order of the setup cards. Config stores the constant names, so
     * renaming one sends devices back to setup.
     */
    ERP("ERP", "Sistema completo. Para quem trabalha na produção ou no escritório."),
    MESA("Mesa", "Cardápio para o cliente pedir na mesa. Funciona sem internet."),
    TOTEM("Totem", "Autoatendimento em pé. Em breve.");

    /** Mesa e Totem dependem da conexão com a loja. */
    val hibrido get() = this == MESA || this == TOTEM

    /** O Totem ainda não está disponível. */
    val disponivel get() = this != TOTEM
}
