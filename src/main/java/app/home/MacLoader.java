package app.home;

import com.linklib.utils.NetType;

import loader.ViewLoader;
import rx.Emitter;
import rx.Source;

public final class MacLoader implements Source<String> {

    public final HomeFragment host;

    public MacLoader(HomeFragment host) {
        this.host = host;
    }

    @Override
    public final void subscribe(Emitter<String> emitter) {
        // 标题 当标题为空时写入信息
        ViewLoader.LoadCallback<String> callback = (ViewLoader.LoadCallback<String>) emitter;
        // Fills the title only when it is empty. The Ethernet MAC is lowercased and its colons
        // removed, so AA:BB:CC:DD:EE:FF becomes aabbccddeeff. A title that is already set
        // completes with no result.
        if (callback.isCancelled()) return;
        if(host.titleView.length() <= 0) {
            String nMac = NetType.ETH.getMac(host.getContext()).toLowerCase().replaceAll(":", "");
            callback.setResult(host.getString(2131820806, nMac));
        }
        callback.onComplete();
    }
}
