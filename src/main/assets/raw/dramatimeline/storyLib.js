// The story of a move for its movie. getStory(move, options) picks what the movie shows, in the
// move's own units and times (seconds from the start), before any text is made: where and when it
// starts, the points of the route (storyDistribution) and the moments of the samples that the story
// logics name (storyLogics), each placed on the track. translateLib.js gives every part its text.

// "2016-12-16T07:30:05.000" as seconds; the times of a move are local, so all are read alike.
function storyTime(text) {
    var m = /^(\d{4})-(\d\d)-(\d\d)T(\d\d):(\d\d):(\d\d)(?:\.(\d{1,3}))?/.exec(text || '');
    if (!m) {
        return null;
    }
    return Date.UTC(+m[1], m[2] - 1, +m[3], +m[4], +m[5], +m[6], m[7] ? +((m[7] + '00').substring(0, 3)) : 0) / 1000;
}

// Where the track is at a time of the move: between the two points around it, in proportion.
function positionAt(points, time) {
    if (points.length === 0) {
        return null;
    }
    var i = 0;
    while (i < points.length - 1 && points[i + 1].time <= time) {
        i++;
    }
    var a = points[i];
    var b = points[Math.min(i + 1, points.length - 1)];
    var f = b.time > a.time ? Math.max(0, Math.min(1, (time - a.time) / (b.time - a.time))) : 0;
    var altitude = a.altitude != null && b.altitude != null ? a.altitude + (b.altitude - a.altitude) * f : a.altitude;
    return {
        latitude: a.latitude + (b.latitude - a.latitude) * f,
        longitude: a.longitude + (b.longitude - a.longitude) * f,
        altitude: altitude == null ? null : altitude
    };
}

function storyPoint(type, time, at, value) {
    return {
        type: type, time: time, value: value,
        latitude: at.latitude, longitude: at.longitude, altitude: at.altitude
    };
}

function getStory(move, options) {
    var header = move.header;
    var start = storyTime(header.LocalStartTime);
    var points = [];
    var trackPoints = move.track.TrackPoints || [];
    for (var i = 0; i < trackPoints.length; i++) {
        var p = trackPoints[i];
        var t = storyTime(p.LocalTime);
        if (p.Latitude != null && p.Longitude != null && t != null) {
            points.push({time: t - start, latitude: p.Latitude, longitude: p.Longitude,
                altitude: p.Altitude == null ? null : p.Altitude});
        }
    }
    if (points.length === 0) {
        points.push({time: 0, latitude: header.StartLatitude, longitude: header.StartLongitude, altitude: null});
    }

    var moments = [];
    var samples = move.samples || [];
    for (var l = 0; l < storyLogics.length; l++) {
        var logic = storyLogics[l];
        var best = null;
        for (var s = 0; s < samples.length; s++) {
            var value = samples[s][logic.field];
            if (value == null || storyTime(samples[s].LocalTime) == null) {
                continue;
            }
            if (best === null || (logic.pick === 'min' ? value < best[logic.field] : value > best[logic.field])) {
                best = samples[s];
            }
        }
        if (best !== null) {
            var time = storyTime(best.LocalTime) - start;
            var moment = storyPoint(logic.type, time, positionAt(points, time), best[logic.field]);
            // The order of the logics ranks the moments, first the most telling.
            moment.rank = l;
            moments.push(moment);
        }
    }
    moments.sort(function (a, b) {
        return a.time - b.time;
    });

    var route = [];
    var count = Math.min(storyDistribution.routePoints, points.length);
    for (var r = 0; r < count; r++) {
        var point = points[count > 1 ? Math.round(r * (points.length - 1) / (count - 1)) : 0];
        route.push(storyPoint('route', point.time, point, null));
    }

    return {
        options: options,
        moveId: move.id,
        activityId: header.ActivityID,
        start: header.LocalStartTime,
        duration: header.Duration == null ? null : header.Duration,
        distance: header.Distance == null ? null : header.Distance,
        member: move.member ? move.member.Username || null : null,
        place: move.place ? move.place.locality || move.place.name || move.place.country || null : null,
        temperature: move.weather && move.weather.Temperature != null ? move.weather.Temperature : null,
        startPoint: storyPoint('start', 0, positionAt(points, 0), null),
        route: route,
        moments: moments
    };
}
