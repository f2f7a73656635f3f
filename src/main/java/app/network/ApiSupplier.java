package app.network;

import com.zaltedex.rp_exam.retrofit.ApiInterface;
import com.zaltedex.rp_exam.retrofit.RetrofitClient;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.CharDirectionality;

public final class ApiSupplier implements Function0 {
    public final int kind;

    public ApiSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        // Kind 0 asks the shared Retrofit instance for an ApiInterface. Any other kind builds a
        // new map on every call.
        switch (this.kind) {
            case 0:
                return RetrofitClient.retrofit.create(ApiInterface.class);
            default:
                // Maps each directionality's value to its constant, with a capacity of at least 16.
                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(CharDirectionality.getEntries(), 10));
                Map linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                Iterable<CharDirectionality> iterable = CharDirectionality.getEntries();
                // The map keeps the order of CharDirectionality.getEntries(). If a value repeats, the later
                // constant wins.
                for (CharDirectionality charDirectionality : iterable) {
                    linkedHashMap.put(charDirectionality.getValue(), charDirectionality);
                }
                return linkedHashMap;
        }
    }
}
