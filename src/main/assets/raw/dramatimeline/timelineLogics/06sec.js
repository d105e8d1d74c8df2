// A 6 second movie: the title, the best moment and the ending.
var timelineLogic = {length: 6, title: 1.5, ending: 1.5, moments: 1, routePoints: 0};
