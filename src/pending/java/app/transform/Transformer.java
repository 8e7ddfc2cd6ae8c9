/*
 * Contract for converting one resource into another resource under the given load options.
 */
package app.transform;

import app.engine.Resource;

import app.load.Options;

public interface Transformer {
    Resource transform(Resource view, Options target);
}
