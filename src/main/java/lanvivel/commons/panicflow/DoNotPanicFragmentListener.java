package lanvivel.commons.panicflow;

import lanvivel.commons.smsmodule.PanicMessage;

/**
 * The host of SosFragment: it supplies the panic being shown and takes over once the responder
 * taps "tell me what".
 */
public interface DoNotPanicFragmentListener {

    PanicMessage getPanicMessage();

    void onSosCancelled();
}
