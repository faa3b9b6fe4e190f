package app.home;

import com.linklib.utils.NetType;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class MacLoader implements ObservableOnSubscribe<String> {

    public final HomeFragment host;

    public MacLoader(HomeFragment host) {
        this.host = host;
    }

    @Override
    public final void subscribe(ObservableEmitter<String> emitter) {
        // 标题 当标题为空时写入信息
        // Fills the title only when it is empty. The Ethernet MAC is lowercased and its colons
        // removed, so AA:BB:CC:DD:EE:FF becomes aabbccddeeff. A title that is already set
        // completes with no result.
        if (emitter.isDisposed()) return;
        if(host.titleView.length() <= 0) {
            String nMac = NetType.ETH.getMac(host.getContext()).toLowerCase().replaceAll(":", "");
            emitter.onNext(host.getString(R.string.mac_format, nMac));
        }
        emitter.onComplete();
    }
}
