/*
 * Stand-in for ikidou's TypeBuilder (not served here): builds a generic java.lang.reflect.Type
 * (e.g. List<Bean>, Map<String, String>) through Gson's TypeToken.
 */
package ikidou.reflect;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TypeBuilder {

    private final Class<?> raw;
    private final TypeBuilder parent;
    private final List<Type> params = new ArrayList<>();

    private TypeBuilder(Class<?> raw, TypeBuilder parent) {
        this.raw = raw;
        this.parent = parent;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw, null);
    }

    public TypeBuilder addTypeParam(Type type) {
        params.add(type);
        return this;
    }

    /** Starts a type parameter that has parameters of its own; endSubType closes it. */
    public TypeBuilder beginSubType(Class<?> raw) {
        return new TypeBuilder(raw, this);
    }

    public TypeBuilder endSubType() {
        parent.params.add(build());
        return parent;
    }

    public Type build() {
        if (params.isEmpty()) return raw;
        return TypeToken.getParameterized(raw, params.toArray(new Type[0])).getType();
    }
}
