// Stand-in for the Flutter embedding's engine group (io.flutter.embedding.engine.b_2 as the
// project names it): enginecache.FlutterEngineGroupCache only keeps groups by id and calls no
// member.
package io.flutter.embedding.engine;

public class b_2 {
}
