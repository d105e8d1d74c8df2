// The movie's timeline: getTimeline(story, zones, elevation) lays the translated story's scenes on
// a timeline of timelineLogic.length seconds (timelineLogics/NNsec.js): the title first, then the
// best-ranked moments and some route points in the order of the move, the ending last. Each scene
// has its span on the timeline (start, end), the time of the move it shows, its text, and the place
// the camera looks at, with the height of the ground there from the scene data's elevation zones.

// The ground's height at a place: from the finest elevation zone that holds it (zone2, zone1, then
// zone0), each a grid of rows x columns heights from its top-left corner, row by row.
function groundAt(zones, elevation, latitude, longitude) {
    for (var z = 2; z >= 0; z--) {
        var zone = zones['zone' + z];
        var heights = elevation['zone' + z];
        if (!zone || !heights || latitude > zone.topleftlat || latitude < zone.bottomrightlat
                || longitude < zone.topleftlon || longitude > zone.bottomrightlon) {
            continue;
        }
        var row = Math.round((zone.topleftlat - latitude) / (zone.topleftlat - zone.bottomrightlat) * (zone.rows - 1));
        var column = Math.round((longitude - zone.topleftlon) / (zone.bottomrightlon - zone.topleftlon) * (zone.columns - 1));
        return heights[row * zone.columns + column];
    }
    return null;
}

// count items spread evenly over the list, first and last included.
function spread(list, count) {
    var picked = [];
    count = Math.min(count, list.length);
    for (var i = 0; i < count; i++) {
        picked.push(list[count > 1 ? Math.round(i * (list.length - 1) / (count - 1)) : 0]);
    }
    return picked;
}

function getTimeline(story, zones, elevation) {
    var logic = timelineLogic;
    var moments = story.moments.slice().sort(function (a, b) {
        return a.rank - b.rank;
    }).slice(0, logic.moments);
    var middle = moments.concat(spread(story.route, logic.routePoints)).sort(function (a, b) {
        return a.time - b.time;
    });

    var scenes = [];
    function add(type, start, end, text, point) {
        scenes.push({
            type: type,
            start: start,
            end: end,
            time: point.time,
            text: text,
            value: point.value == null ? null : point.value,
            camera: {
                latitude: point.latitude,
                longitude: point.longitude,
                ground: groundAt(zones, elevation, point.latitude, point.longitude)
            }
        });
    }

    var titleEnd = middle.length > 0 ? logic.title : logic.length - logic.ending;
    add('title', 0, titleEnd, story.title + (story.subtitle ? '\n' + story.subtitle : ''), story.startPoint);
    var each = (logic.length - logic.ending - titleEnd) / Math.max(1, middle.length);
    for (var i = 0; i < middle.length; i++) {
        add(middle[i].type, titleEnd + i * each, titleEnd + (i + 1) * each, middle[i].text, middle[i]);
    }
    var last = story.route.length > 0 ? story.route[story.route.length - 1] : story.startPoint;
    add('ending', logic.length - logic.ending, logic.length, story.ending, last);

    return {moveId: story.moveId, duration: logic.length, scenes: scenes};
}
