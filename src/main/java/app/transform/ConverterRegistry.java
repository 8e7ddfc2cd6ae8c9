/*
 * Holds converter entries and reports which conversions are possible from a resource class to a
 * requested target class.
 */
package app.transform;

import java.util.ArrayList;
import java.util.Iterator;

public final class ConverterRegistry {

    public final ArrayList entries;

    public ConverterRegistry(int i) {
        this.entries = new ArrayList();
    }

    /**
     * Returns targetClass once if resourceClass is already assignable to it. Otherwise it adds
     * targetClass once for each entry whose source accepts resourceClass and whose output fits
     * targetClass. The list can therefore hold duplicates, and an empty list means no route
     * exists.
     */
    public synchronized ArrayList findConverters(Class resourceClass, Class targetClass) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        if (targetClass.isAssignableFrom(resourceClass)) {
            arrayList.add(targetClass);
        } else {
            Iterator it = this.entries.iterator();
            while (it.hasNext()) {
                ConverterEntry converterEntry = (ConverterEntry) it.next();
                boolean handles = converterEntry.sourceType.isAssignableFrom(resourceClass) && targetClass.isAssignableFrom(converterEntry.targetType);
                if (handles) {
                    arrayList.add(targetClass);
                }
            }
        }
        return arrayList;
    }
}
