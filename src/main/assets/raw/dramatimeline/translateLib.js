// The story's words: getTranslatedStory(story) gives the title, each moment and route point and the
// ending their text, in the language, units (metric or imperial) and time style (24h or 12h) of the
// story's options. The options' titleText and endingText name the strings of the title and ending.
var translations = {
    en: {
        titleText: '{member} {date} {time}',
        endingText: '{distance} in {duration}',
        place: '{place}',
        temperature: '{temperature}',
        heartRate: 'Highest heart rate {value}',
        speed: 'Top speed {value}',
        altitude: 'Highest point {value}',
        route: '{elapsed} into the move',
        months: ['Jan', 'Feb', 'Mar', 'Apr', 'May', 'Jun', 'Jul', 'Aug', 'Sep', 'Oct', 'Nov', 'Dec'],
        am: 'AM',
        pm: 'PM'
    }
};

function fill(text, values) {
    return text.replace(/\{(\w+)\}/g, function (all, name) {
        return values[name] == null ? '' : values[name];
    }).replace(/\s+/g, ' ').replace(/^ | $/g, '');
}

function twoDigits(n) {
    return (n < 10 ? '0' : '') + n;
}

// 2730 s gives 45:30, 4520 s gives 1:15:20.
function clockText(seconds) {
    seconds = Math.round(seconds);
    var h = Math.floor(seconds / 3600);
    var m = Math.floor(seconds % 3600 / 60);
    var s = seconds % 60;
    return h > 0 ? h + ':' + twoDigits(m) + ':' + twoDigits(s) : m + ':' + twoDigits(s);
}

function measureText(type, value, metric) {
    switch (type) {
        case 'heartRate':
            return Math.round(value) + ' bpm';
        case 'speed':
            // Samples give metres per second.
            return metric ? (value * 3.6).toFixed(1) + ' km/h' : (value * 2.236936).toFixed(1) + ' mph';
        case 'altitude':
            return metric ? Math.round(value) + ' m' : Math.round(value * 3.28084) + ' ft';
        case 'distance':
            return metric ? (value / 1000).toFixed(2) + ' km' : (value / 1609.344).toFixed(2) + ' mi';
        case 'temperature':
            return metric ? Math.round(value) + ' \u00b0C' : Math.round(value * 9 / 5 + 32) + ' \u00b0F';
    }
    return String(value);
}

function getTranslatedStory(story) {
    var options = story.options;
    var words = translations[options.language] || translations.en;
    var metric = options.units !== 'imperial';
    var m = /^(\d{4})-(\d\d)-(\d\d)T(\d\d):(\d\d)/.exec(story.start || '') || [null, '', 1, '', 0, 0];
    var hour = +m[4];
    var time = options.timestyle === '12h'
        ? ((hour + 11) % 12 + 1) + ':' + m[5] + ' ' + (hour < 12 ? words.am : words.pm)
        : hour + ':' + m[5];
    var values = {
        member: story.member,
        date: +m[3] + ' ' + words.months[m[2] - 1] + ' ' + m[1],
        time: time,
        place: story.place,
        temperature: story.temperature == null ? null : measureText('temperature', story.temperature, metric),
        distance: story.distance == null ? null : measureText('distance', story.distance, metric),
        duration: story.duration == null ? null : clockText(story.duration)
    };

    story.title = fill(words[options.titleText], values);
    story.subtitle = fill(words.place + ' ' + words.temperature, values);
    story.ending = fill(words[options.endingText], values);
    var parts = story.moments.concat(story.route);
    for (var i = 0; i < parts.length; i++) {
        var part = parts[i];
        part.text = fill(words[part.type], {
            value: part.value == null ? null : measureText(part.type, part.value, metric),
            elapsed: clockText(part.time)
        });
    }
    return story;
}
